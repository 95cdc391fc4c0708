/*
 * Hosts the game: onCreate loads the native library, builds the billing, state, reporting,
 * notification and frame-lifecycle helpers, picks exactly one input controller and registers them
 * as application lifecycle callbacks. Later, initGame checks storage and compatibility,
 * initialises the native UUID, file system and billing, shows the GL view, and finally sets
 * gameStarted and the rlxApplication valid flag. Most lifecycle, key and joystick handlers forward
 * to AppActivity native methods only while that flag is set, so events before initGame finishes
 * stay in Java. updateFrame runs per frame and drives the controllers, the lifecycle helper and
 * native drawing, with extra checks every 60th frame.
 */
package com.dorrovo.kosmikrevenge;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESSurfaceView;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.input.HoneyCombInputController;

import engine.core.app.FrameLifecycleHelper;
import engine.core.app.StateCallbacks;
import engine.core.app.addons.base.AddonManager;
import engine.core.app.billing.BillingActivity;
import engine.core.app.billing.BillingHelper;
import engine.core.app.input.DefaultInputController;
import engine.core.app.input.InputController;
import engine.core.app.input.JoystickListener;
import engine.core.app.notifications.client.NotificationService;
import engine.core.app.purchase.PurchaseListener;
import engine.core.app.reporting.client.ReportingService;
import engine.core.view.GameSurfaceView;

import java.io.File;
import java.util.ArrayList;

/**
 * Suppresses lint's NewApi check for the whole class; only the splash layout and the input
 * controller choice test the device before using version-dependent behaviour.
 */
@SuppressLint("NewApi")
public class KosmikRevengeActivity extends BillingActivity
    implements 
    GLESSurfaceView.FrameListener,
    JoystickListener,
    PurchaseListener
{
    /**
     * Main GL view instance.
     */
    public GameSurfaceView gameView;

    /**
     * Billing helper, initialised with the Google Play key.
     */
    public BillingHelper billingHelper;
    
    /**
     * Registered as an application lifecycle callback in onCreate and also ticked from updateFrame
     * through onFrame, so it must exist before the first frame.
     */
    public FrameLifecycleHelper lifecycleHelper;
    
    /**
     * Input controllers for joysticks and gamepads.
     */
    public ArrayList<InputController> inputControllers = new ArrayList<InputController>();
    
    /**
     * Java entry method of the activity.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) 
    {
        // Provide global access to the activity from static methods.
        AppActivity.instance = this;
        
        // The splash layout is shown only on API 23 and later; older devices show nothing until
        // initGame sets the game view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
              setContentView(R.layout.splashscreen);
        }

        // Set before the reporting service is built, because its constructor argument reads the
        // log level back.
        Logger.setLogLevel(0);
        
        // load native library
        rlxApplication.LoadModule();
        
        billingHelper = new BillingHelper();
        
        stateCallbacks = new StateCallbacks(this, savedInstanceState);
        
        // The second argument is true only when the logger's level equals 4.
        reportingService = new ReportingService(this, 4 ==  Logger.getLoglevel(), 6);
        
        notificationService = new NotificationService(this);
        
        // instantiate lifecycle helper, also updated on every frame
        lifecycleHelper = new FrameLifecycleHelper(this);
        
        addonManager = new AddonManager();
        
        // This device model always uses the default controller.
        if (Build.MODEL.contains("R800i"))
        {
            // The model check comes first, so a device whose model contains "R800i" gets the
            // default controller even if HoneyComb input is supported; every branch adds exactly
            // one controller.
            inputControllers.add(new DefaultInputController());
        }
        else if (HoneyCombInputController.isSupported())
        {
            inputControllers.add(new HoneyCombInputController());
        }
        else
        { 
            // a default controller
            inputControllers.add(new DefaultInputController());
        }
        
        // add default Activity lifecycle callbacks
        getApplication().registerActivityLifecycleCallbacks(lifecycleHelper);
        // These are registered before super.onCreate, so they see this activity's own
        // onActivityCreated, which Activity.onCreate dispatches to registered callbacks; the input
        // controllers are registered afterwards and miss it.
        getApplication().registerActivityLifecycleCallbacks(stateCallbacks);
        getApplication().registerActivityLifecycleCallbacks(reportingService);
        getApplication().registerActivityLifecycleCallbacks(notificationService);

        super.onCreate(savedInstanceState);
        
        // Add activity lifecycle callbacks for the input controllers and attach
        // them to this activity as joystick listener.
        for (InputController controller: inputControllers)
        {
            getApplication().registerActivityLifecycleCallbacks(controller);
            // Each controller receives this activity both as host and as the JoystickListener that
            // gets its button, axis and connection events.
            controller.attach(this, this);
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // notify native code only if it is loaded
        if (rlxApplication.isValid())
        {
            // Runs after super.onDestroy and only if initGame completed, since the native side is
            // not set up otherwise.
            AppActivity.native_onDestroy();
        }
        super.finish();
        // Ends the process, so static state such as rlxApplication.valid and AppActivity.instance
        // starts fresh on the next launch.
        System.exit(0);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (rlxApplication.isValid())
        {
            AppActivity.native_onStart();
        }
    }

    @Override
    public void onStop()
    {
      super.onStop();
      if (rlxApplication.isValid())
      {
        AppActivity.native_onStop();
      }
}
    
    /**
     * Handle key events.
     * 
     * @param keyCode code of the caught key
     * @param event information about the key event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        
        // If we press the device's Back button. 
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !event.isAltPressed())
        {
            // Back without Alt asks native code first: -1 marks the key as handled, any other
            // value quits through handleQuit.
            if (AppActivity.native_onQuitRequested() == -1)
                result = true;
            else
                handleQuit();
        }
        // Pass the key to the input controllers once the game has started
        if (gameStarted)
        {
            for (InputController controller: inputControllers)
            {
                // Uses |= rather than || so every controller still receives the key after an
                // earlier one has consumed it.
                result |= controller.onKeyDown(keyCode, event);
            }
        }
        if (result)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Controllers see the release first; if any consumes it, native code is not told.
        boolean result = false;
        for (InputController controller: inputControllers)
        {
            result |= controller.onKeyUp(keyCode, event);
        }
        if (result)
            return true;
        if (!isActive())
            return super.onKeyUp(keyCode, event);

        if (rlxApplication.isValid())
        {
            // Reached only when no controller consumed the key, the activity is active and native
            // code is ready.
            AppActivity.native_onKeyEvent(keyCode, event.getAction());
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        boolean result = false;
        
        for (InputController controller: inputControllers)
        {
            // Same OR pattern as the key handlers: every controller sees the event, and any one
            // consuming it stops the default handling.
            result |= controller.onGenericMotionEvent(event);
        }
        if (result)
            return true;
        
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onLicenseExpired()
    {
        AppActivity.native_onLicenseExpired();
    }

    @Override
    public int translateChannel(int channel)
    {
        // Channels pass through unchanged.
        return channel;
    }

    @Override
    public void onViewResume()
    {
        if (isActive())
        {
            AppActivity.native_onResume(getApplicationContext(), this);
        }
    }

    @Override
    public void onViewPause()
    {
        if (isActive())
        {
            AppActivity.native_onPause();
        }
    }

    @Override
    public String getRemoteConfig(String serverkey)
    { 
        // No remote config here; AnalyticsAPI.nativeGetRemoteConfig turns this null into an empty
        // string.
        return null;
    }

    @Override
    public int getIntConfig(String key)
    {
        // Every key yields 0.
        return 0;
    }

    @Override
    public void onJoystickButton(int buttonId, int action)
    {
        if (rlxApplication.isValid())
        {
            // Dropped while native code is not ready, so joystick input before initGame is lost.
            AppActivity.native_onJoystickButton(buttonId, action);
        }
    }

    @Override
    public void onJoystickAxisMoved(int axisId, int value, int device)
    {
        if (rlxApplication.isValid())
        {
            AppActivity.native_onJoystickAxisMoved(axisId, value, device);
        }
    }

    @Override
    public void onJoystickConnected(int deviceId, int vendorId, int productId)
    {
        if (rlxApplication.isValid())
        {
            AppActivity.native_onJoystickConnected(deviceId, vendorId, productId);
        }
    }

    public void updateFrame(int num_frame)
    {
        // Order per frame: controllers poll, then the lifecycle helper ticks, then native code
        // draws.
        for (InputController controller: inputControllers)
        {
            controller.update();
        }
        
        lifecycleHelper.onFrame();
        AppActivity.native_onDrawFrame();
        
        // every 60 frames
        if ((num_frame % 60) == 0)
        {
            // A non-zero result means the game wants fullscreen, so the system buttons are hidden
            // on the current surface.
            if (AppActivity.native_onEnterFullscreen() != 0)
            {
                hideButtons(GLESSurfaceView.current);
            }
            showNotification(GLESSurfaceView.current.getAppNotification());
                
            // Read once per check and handed to every controller, so all of them get the same
            // value.
            int setup = AppActivity.native_onJoystickSetup();
            for (InputController controller: inputControllers)
            {
                controller.onJoystickSetup(setup);
            }
        }
    }
    
    @Override
    public void onIabQueueCallback(int requestCode, int responseCode, String encodedJSON)
    {
        AppActivity.native_onIabQueueCallback(requestCode, responseCode, encodedJSON);
    }

    /**
     * Initialises the game: checks storage and compatibility, sets up the
     * file system and billing and shows the game view.
     */
    @Override
    public void initGame()
    {
        File externalStorageState = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the game then shows
        // a quit dialog and never starts, so the valid flag stays false.
        if (null == externalStorageState)
        {
            showQuitDialog(R.string.text_external_storage_not_mounted, R.string.text_quit);
            return;
        }
        
        // Perform compatibility check
        if (AppActivity.native_isCompatible() == 0)
        {
            // A zero result from the native check means the device is rejected before any view or
            // native setup is made.
            showQuitDialog(R.string.text_device_not_compatible, R.string.text_quit);
            return;
        }

        // Define instance of game view
        gameView = new GameSurfaceView(getApplication());
        
        // The device serial from AnalyticsAPI also serves as the identity passed to billing below.
        AppActivity.native_onInitUUID(AnalyticsAPI.serial);
        // Init the file system
        AppActivity.native_onInitFS(this.getInternalPath(), getExternalFilesDir(null).getAbsolutePath(), 2);
        
        // Set the public key
        billingHelper.init(this, AnalyticsAPI.serial, getString(R.string.gp_key));
        
        // Called by hand with a null bundle because the service was registered and created before
        // this point.
        reportingService.onActivityCreated(this, null);
        
        notificationService.start();
        
        // Replaces the splash layout set in onCreate.
        setContentView(gameView);
        gameView.onResume();
        
        // Set last, after the view is resumed, so guarded handlers start forwarding to native code
        // only once everything above is ready.
        gameStarted = true;
        rlxApplication.setValid();
        AnalyticsAPI.nativeSetPushImpact(0);
    }
    
}
