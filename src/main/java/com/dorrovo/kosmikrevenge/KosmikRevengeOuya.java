/*
 * Runs the game as an Android activity that hands lifecycle, key, motion and joystick events to
 * the native engine through static calls on AppActivity. onCreate loads the native module before
 * the base activity is created. initialize then runs setUpGame, which builds the GameView,
 * requests the gamer's identity, starts the gamepad handler, purchase manager and cloud storage,
 * passes language and file paths to native code and shows the view. Input goes through every
 * handler in inputHandlers, except Back and Menu, which become a native quit request. Lifecycle
 * and joystick calls reach native code only while rlxApplication.isValid() holds.
 */
package com.dorrovo.kosmikrevenge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESSurfaceView;
import com.dorrovo.v3x.GameCallback;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.app.AppActivityBase;
import com.dorrovo.v3x.lifecycle.LifecycleHelper;
import com.dorrovo.v3x.cloud.OUYA.CloudStorage;
import com.dorrovo.v3x.iab.IabCallback;
import com.dorrovo.v3x.iab.ouya.PurchaseManager;
import com.dorrovo.v3x.input.InputHandler;
import com.dorrovo.v3x.input.JoystickListener;
import com.dorrovo.v3x.input.gamepad.GamepadInputHandler;

import java.util.ArrayList;
import java.util.Arrays;

import tv.zalvetra.console.api.CancelIgnoringOuyaResponseListener;
import tv.zalvetra.console.api.GamerInfo;
import tv.zalvetra.console.api.OuyaFacade;

public class KosmikRevengeOuya extends AppActivityBase implements GameCallback, IabCallback, JoystickListener
{
	/**
	 * Filled only by setUpGame, which adds one GamepadInputHandler. Before that, every loop over
	 * it does nothing, so motion events and most key events fall straight to the superclass.
	 */
	public ArrayList<InputHandler> inputHandlers = new ArrayList<InputHandler>();
	
	GameView gameView;
	
	@Override
	public void initialize()
	{
		initialized = true;
		setUpGame();
	}
	
	private void loadGamerInfo()
	{
		CancelIgnoringOuyaResponseListener gamerInfoListener = new CancelIgnoringOuyaResponseListener()
		{
			@Override
			public void onSuccess(Object result)
			{
				handleGamerInfo((GamerInfo) result);
			}
			
			public void handleGamerInfo(GamerInfo gamerInfo)
			{
				// get the uuid
				AppActivity.native_onInitUUID(gamerInfo.getUuid());
				Logger.v("KosmikRevengeOuya", "name: " + gamerInfo.getUsername());
				AppActivity.native_onInitUserName(gamerInfo.getUsername());
			}
			
			@Override
			public void onFailure(int errorCode, String errorMessage, Bundle optionalData)
			{
				Logger.d("Error", errorMessage);
			}
		};
		// onSuccess casts the result to GamerInfo and passes its UUID and user name to native
		// code. onFailure only logs the message, so neither native init call is made.
		OuyaFacade.getInstance().requestGamerInfo(this, gamerInfoListener);
	}
	
	public void setUpGame()
	{
		gameView = new GameView(getApplication());
		loadGamerInfo();
		
		String[] productIds = { "3801", "3802" };
		
		inputHandlers.add(new GamepadInputHandler());
		
		// Every handler already in the list is initialised here, so a handler added after this
		// loop would never receive init.
		for (InputHandler inputHandler : inputHandlers)
		{
			inputHandler.init(this, this);
		}
		
		iabManager = new PurchaseManager();
		// The two product IDs go in as a list, with this activity as the IabCallback whose
		// onIabQueueCallback forwards to native code.
		iabManager.init(this, this, Arrays.asList(productIds), null);
		
		cloudStorage = new CloudStorage(this);
		
		AppActivity.native_onInitLanguage(getResources().getText(R.string.language).toString());
		AppActivity.native_onInitFS(getResourcePath(), getExternalFilesDir(null).getAbsolutePath(), 1);
		
		// The view becomes the content only after native language and file-system setup, and it is
		// then resumed directly.
		setContentView(gameView);
		AnalyticsAPI.nativeSetPushImpact(0);
		
		gameView.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		for (InputHandler inputHandler : inputHandlers)
			inputHandler.onPause();
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		for (InputHandler inputHandler : inputHandlers)
			inputHandler.onResume();
	}
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if (rlxApplication.isValid())
			AppActivity.native_onStart();
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if (rlxApplication.isValid())
			AppActivity.native_onStop();
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (rlxApplication.isValid())
			AppActivity.native_onDestroy();
		// After the native destroy call the activity is finished and System.exit(0) ends the whole
		// process, so no static state survives into a later launch.
		super.finish();
		System.exit(0);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The module is loaded ahead of super.onCreate and the LifecycleHelper, so anything they
		// trigger finds it loaded.
		rlxApplication.LoadModule();
		Logger.setLogLevel(0);
		
		super.onCreate(savedInstanceState);
		
		lifecycleHelper = new LifecycleHelper(this);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		boolean ret = false;
		
		// Uses |= rather than ||, so every handler sees the event even after one has consumed it.
		// The superclass is asked only when none did.
		for (InputHandler inputHandler : inputHandlers)
			ret |= inputHandler.onGenericMotionEvent(event);
		
		return ret || super.onGenericMotionEvent(event);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		
		// Back and Menu never reach the handlers or the superclass. The method returns true when
		// native_onQuitRequested gives nonzero, otherwise false, which leaves the key to the
		// system's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (AppActivity.native_onQuitRequested() != 0)
				ret = true;
		}
		else
		{
			for (InputHandler inputHandler : inputHandlers)
				ret |= inputHandler.onKeyDown(keyCode, event);
			
			return ret || super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		
		// Same split as onKeyDown, so one Back press makes two quit requests, one on press and one
		// on release.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (AppActivity.native_onQuitRequested() != 0)
				ret = true;
		}
		else
		{
			for (InputHandler inputHandler : inputHandlers)
				ret |= inputHandler.onKeyUp(keyCode, event);
			
			return ret || super.onKeyUp(keyCode, event);
		}
		
		return ret;
	}
	
	// JoystickListener Interface
	
	@Override
	public void onJoystickButton(int button, int state)
	{
		// Handler joystick events go to native code unchanged and are dropped while rlxApplication
		// is not valid.
		if (rlxApplication.isValid())
			AppActivity.native_onJoystickButton(button, state);
	}
	
	@Override
	public void onJoystickConnected(int port, int id, int state)
	{
		if (rlxApplication.isValid())
			AppActivity.native_onJoystickConnected(port, id, state);
	}
	
	@Override
	public void onJoystickAxisMoved(int axis, int amount, int id)
	{
		if (rlxApplication.isValid())
			AppActivity.native_onJoystickAxisMoved(axis, amount, id);
	}
	
	// Game Callback Interface
	
	@Override
	public int getNotificationCode(int key)
	{
		return 0;
	}
	
	@Override
	public void pauseEngine()
	{
		// Forwards only when isInitialized() and rlxApplication.isValid() both hold. Otherwise the
		// pause is dropped, not deferred.
		if (isInitialized())
		{
			if (rlxApplication.isValid())
				AppActivity.native_onPause();
		}
	}
	
	@Override
	public void resumeEngine()
	{
		if (isInitialized())
		{
			if (rlxApplication.isValid())
				AppActivity.native_onResume();
		}
	}
	
	@Override
	public int getProperty(String device)
	{
		return 0;
	}
	
	@Override
	public void onIabQueueCallback(int id, int statusCode, String status)
	{
		AppActivity.native_onIabQueueCallback(id, statusCode, status);
	}
	
	/**
	 * Each handler updates before native_onDrawFrame runs. The poll fires when counter % 60 is 0,
	 * such as at 0, 60 and 120 but not 59.
	 */
	public void drawFrame(int counter)
	{
		for (InputHandler inputHandler : inputHandlers)
			inputHandler.update();
		
		AppActivity.native_onDrawFrame();
		// Poll the app notification once every 60 frames
		if ((counter % 60) == 0)
			handleAppNotification(GLESSurfaceView.renderer.getAppNotification());
	}
}
