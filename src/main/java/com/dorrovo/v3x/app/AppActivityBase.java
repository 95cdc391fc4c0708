package com.dorrovo.v3x.app;

import android.os.Bundle;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GameCallback;
import com.dorrovo.v3x.cloud.OUYA.CloudStorage;
import com.dorrovo.v3x.iab.ouya.PurchaseManager;
import com.dorrovo.v3x.lifecycle.LifecycleHelper;

/**
 * Base of the OUYA screen: initializes the game once the activity is created and pauses and
 * resumes the engine with the activity.
 */
public abstract class AppActivityBase extends AppActivity implements GameCallback
{
    public PurchaseManager iabManager;
    public CloudStorage cloudStorage;
    public LifecycleHelper lifecycleHelper;

    /**
     * Set by initialize once the game is set up.
     */
    public boolean initialized;

    /**
     * Sets the game up; called once, when the activity is created.
     */
    public abstract void initialize();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        pauseEngine();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumeEngine();
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Path of the app's package, which holds the game's resources.
     */
    public String getResourcePath()
    {
        return getPackageResourcePath();
    }

    /**
     * Shows the notification text with the given string resource; 0 means nothing to show.
     */
    public void handleAppNotification(int notification)
    {
        showNotification(notification);
    }
}
