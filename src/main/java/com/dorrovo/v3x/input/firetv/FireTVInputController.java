/*
 * Feeds Fire TV input into the engine's GameControllerListener from two sources. onUpdate polls
 * gamepads each frame through the Amazon GameController library and reports up to four players'
 * buttons, d-pad and sticks, with the player index shifted into each id. Key events that the
 * library cannot tie to a controller are treated as remote-control presses and mapped through a
 * separate table. Button states go out as 0x80 for pressed and 0 for released, and mUsingRemote
 * records which source was seen last.
 */
package com.dorrovo.v3x.input.firetv;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.amazon.device.gamecontroller.GameController;
import com.dorrovo.v3x.input.GameControllerAPI;
import com.dorrovo.v3x.input.GameControllerListener;

public class FireTVInputController extends GameControllerAPI {

	GameControllerListener mListener;
	
	static final String LOG_TAG = "FireTVInputController";
	
	final int EXTENDED_INPUT = 1;
	
	boolean isConnected;
	

	/**
	 * Static tables from Android key codes to engine button indices. InitBindings builds them
	 * during init, so onUpdate and the key handlers must not run before init.
	 */
	private static SparseIntArray mButtonMapping = null;
	private static SparseIntArray mButtonMappingRemote = null;
	
	boolean mUsingRemote;	
	
    /**
     * Matches devices whose manufacturer contains "Amazon" and whose model starts with "AFT".
     */
    public static boolean isSupported() {
        boolean isAmazon = Build.MANUFACTURER.contains("Amazon");
        boolean isAft = Build.MODEL.startsWith("AFT");
        return isAmazon && isAft;
    }
	
	/**
	 * Maps an axis in [-1, 1] onto [0, 65534]: -1 gives 0, 0 gives 32767 and 1 gives 65534.
	 */
	private int SCALE_JOYSTICK (double aValue)
	{
		return (int)((1.0 + aValue) * 32767.0);
	}
	
	private static void InitBindings()
	{
    	mButtonMapping = new SparseIntArray(17);
    	
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_Y,               0);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_B,               1);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_A,               2);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_X,               3);

		// Only these six gamepad buttons are polled; the gamepad d-pad is read from the hat axes
		// instead.
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_L1,              11);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_R1,              13);
		
        mButtonMappingRemote = new SparseIntArray(17);
		// Remote d-pad keys use indices 4 to 7, the same ones handleGameController sends for the
		// gamepad d-pad, so both devices drive the same engine buttons.
		mButtonMappingRemote.put(KeyEvent.KEYCODE_DPAD_LEFT,       6);
		mButtonMappingRemote.put(KeyEvent.KEYCODE_DPAD_RIGHT,      7);
		mButtonMappingRemote.put(KeyEvent.KEYCODE_DPAD_UP,         4);
		mButtonMappingRemote.put(KeyEvent.KEYCODE_DPAD_DOWN,       5);
		
		mButtonMappingRemote.put(KeyEvent.KEYCODE_DPAD_CENTER,     1);
		mButtonMappingRemote.put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,2);
		mButtonMappingRemote.put(KeyEvent.KEYCODE_MEDIA_REWIND,    3);
		mButtonMappingRemote.put(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,    0);
	}
	
	public FireTVInputController()
	{
	}
	
	@Override
	public void init(Context in_Context, GameControllerListener in_Listener) 
	{
		Log.v(LOG_TAG,"init");
		GameController.init(in_Context);
		mListener = in_Listener;

		InitBindings();
	}

	@Override
	public void onPause()
	{
		
	}
	
	@Override
	public void onResume() 
	{
		
	}

	@Override
	public void onDestroy() 
	{		
	}

	@Override
	public boolean isConnected() 
	{
		return true;
	}
	
	/**
	 * Reports a remote key as pressed when down is nonzero and sets mUsingRemote. Only the listed
	 * key codes return true, so all other keys stay unhandled.
	 */
	private boolean handleRemoteController(int keyCode, int down)
	{
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:		
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
		case KeyEvent.KEYCODE_BUTTON_A:
			{
				int keyEngine = mButtonMappingRemote.get(keyCode, -1);
				mListener.onJoystickButton(keyEngine, (down != 0)? 0x80:0x0); 
				mUsingRemote = true;
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		try 
		{
			// When the library throws DeviceNotFoundException for this event, the key is handled
			// as remote input with down set to 1.
			result = GameController.onKeyDown(keyCode, event);		
		}
		catch (GameController.DeviceNotFoundException e) 
		{
			result = handleRemoteController(keyCode, 1);
		}
		return result;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result;
		try 
		{
			result = GameController.onKeyUp(keyCode, event);
		}
		catch (GameController.DeviceNotFoundException e) 
		{
			result = handleRemoteController(keyCode, 0);
		}
		return result;
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		boolean result =  false;
		try 
		{
			// If the event cannot be tied to a controller, result stays false and the event is
			// left unhandled.
			result = GameController.onGenericMotionEvent(event);
		}
		catch (GameController.DeviceNotFoundException e) 
		{
			
		}
		return result;
	}
	
    private int ConvertValue(float value)
    {
    	return (int)((1.0f + value) * 32767.0f);
    }

    /**
     * Works like ConvertValue but inverted: 1 gives 0 and -1 gives 65534.
     */
    private int ConvertValueY(float value)
    {
    	return (int)((1.0f - value) * 32767.0f);
    }
	
	private void handleGameController(int pid, GameController controller)
	{
		
		// The player index sits in bits 6 and up and the button or stick index in the low bits, so
		// for player index 1 the A button (2) becomes 64 | 2 = 66.
		int pMask = pid << 6;
		
		if (controller == null)
		{
			return;
		}

		isConnected = true;

		// Every mapped button is sent each frame, pressed or not, so the engine sees releases
		// without separate events.
		for(int i = 0; i < mButtonMapping.size(); i++)
		{
			int keyFire = mButtonMapping.keyAt(i);
 			int keyEngine = mButtonMapping.get(keyFire, -1);
			mListener.onJoystickButton(pMask | (keyEngine), controller.isButtonPressed(keyFire) ? 0x80:0x0); 		
		}

		// DPAD
		float dpadX = controller.getAxisValue(MotionEvent.AXIS_HAT_X);
		float dpadY = controller.getAxisValue(MotionEvent.AXIS_HAT_Y);

		// Hat values beyond ±0.5 count as pressed: positive X is right (7), negative X left (6),
		// positive Y down (5) and negative Y up (4).
		mListener.onJoystickButton(pMask | (7), dpadX > 0.5 ? 0x80:0x0);
		mListener.onJoystickButton(pMask | (6), dpadX < -0.5 ? 0x80:0x0);	
		mListener.onJoystickButton(pMask | (5), dpadY > 0.5 ? 0x80:0x0);
		mListener.onJoystickButton(pMask | (4), dpadY < -0.5 ? 0x80:0x0);			
		
		// JOY STICKS
		mListener.onJoystickAxisMoved(pMask | 0, 
									SCALE_JOYSTICK(controller.getAxisValue(MotionEvent.AXIS_X)), 
									SCALE_JOYSTICK(controller.getAxisValue(MotionEvent.AXIS_Y)));
		mListener.onJoystickAxisMoved(pMask | 1, 
									SCALE_JOYSTICK(controller.getAxisValue(MotionEvent.AXIS_Z)),
									SCALE_JOYSTICK(controller.getAxisValue(MotionEvent.AXIS_RZ)));
		// Trigger axes read 0 to 1, so through SCALE_JOYSTICK a released trigger gives 32767 and a
		// full press gives 65534.
		mListener.onJoystickAxisMoved(pMask | 2, 
									SCALE_JOYSTICK(controller.getAxisValue(MotionEvent.AXIS_BRAKE)),
									SCALE_JOYSTICK(controller.getAxisValue(MotionEvent.AXIS_GAS)));

	}
		
	@Override
	public void onUpdate() 
	{
		// With no players there is nothing to poll, so startFrame runs only when at least one
		// player is present.
		if (GameController.getPlayerCount() == 0)
			return;

		GameController.startFrame();
		
		for (int i = 0; i < 4; i++)
		{			
			int pMask = i << 6;			
			GameController gameController;
			try {
				// Player numbers start at 1, while the loop index and the player bits of the id
				// start at 0.
				gameController = GameController.getControllerByPlayer(i + 1);
				if (gameController != null) {
					// The 0x8 flag appears only in the connection id, because handleGameController
					// rebuilds its mask from the player index alone. For example, player index 2
					// connects as 128 | 8 | 1 = 137.
					pMask |= 0x8;
					mUsingRemote = false;
					mListener.onJoystickConnected(17, pMask | 1, 1);
					handleGameController(i, gameController);						
				}
			} catch (GameController.PlayerNumberNotFoundException e) {
				// Only a missing first player is reported, as id 0 with state 1 if the remote was
				// used last and 0 otherwise; any other exception is ignored.
				if (i == 0)
					mListener.onJoystickConnected(17, 0, mUsingRemote ? 1:0);
			} catch (Exception e) {}
			
			
		}
		
	}

	@Override
	public boolean setup(int sensitivity) {
		return false;
	}

}
