package com.dorrovo.v3x.lifecycle;

import android.app.Activity;

/**
 * Lifecycle helper of the OUYA screen.
 */
public class LifecycleHelper
{
    public final Activity activity;

    public LifecycleHelper(Activity activity)
    {
        this.activity = activity;
    }
}
