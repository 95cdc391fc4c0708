package com.dorrovo.v3x;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Base activity of the game screens. It holds the running activity for the static calls the
 * native engine makes, declares the calls into the engine, and hands resume and pause to the live
 * game view and to the screen's onViewResume and onViewPause.
 */
public abstract class AppActivity extends Activity
{
    /**
     * The running game activity, set first thing in the screen's onCreate.
     */
    public static AppActivity instance;

    /**
     * Analytics tracker, null while none is built in.
     */
    public AnalyticsAPI analytics;

    public static native void native_onStart();
    public static native void native_onStop();
    public static native void native_onDestroy();
    public static native void native_onPause();
    public static native void native_onResume(Context context, Activity activity);
    public static native void native_onResume();
    public static native void native_onDrawFrame();
    public static native int native_onQuitRequested();
    public static native void native_onKeyEvent(int keyCode, int action);
    public static native void native_onLicenseExpired();
    public static native void native_onJoystickButton(int buttonId, int action);
    public static native void native_onJoystickAxisMoved(int axisId, int value, int device);
    public static native void native_onJoystickConnected(int deviceId, int vendorId, int productId);
    public static native int native_onEnterFullscreen();
    public static native int native_onJoystickSetup();
    public static native void native_onIabQueueCallback(int requestCode, int responseCode, String encodedJSON);
    public static native int native_isCompatible();
    public static native void native_onInitUUID(String uuid);
    public static native void native_onInitFS(String internalPath, String externalPath, int mode);
    public static native void native_onInitLanguage(String language);
    public static native void native_onInitUserName(String userName);

    /**
     * Returns the social API for the given index, or null when none is enabled for it.
     */
    public SocialAPI getSocialAPI(int value)
    {
        return null;
    }

    public String getRemoteConfig(String serverkey)
    {
        return null;
    }

    public int getIntConfig(String key)
    {
        return 0;
    }

    public int translateChannel(int channel)
    {
        return channel;
    }

    public void onViewResume()
    {
    }

    public void onViewPause()
    {
    }

    public void onLicenseExpired()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        instance = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the notification text with the given string resource; 0 means nothing to show.
     */
    public void showNotification(final int notification)
    {
        if (notification == 0)
            return;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(AppActivity.this, notification, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The game view is resumed, then the screen is told, once the view exists.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (GLESSurfaceView.current != null)
        {
            GLESSurfaceView.current.onResume();
            onViewResume();
        }
    }

    @Override
    protected void onPause()
    {
        if (GLESSurfaceView.current != null)
        {
            onViewPause();
            GLESSurfaceView.current.onPause();
        }
        super.onPause();
    }
}
