package com.dorrovo.v3x.cloud.OUYA;

import android.app.Activity;

/**
 * Cloud storage of the OUYA screen.
 */
public class CloudStorage
{
    public final Activity activity;

    public CloudStorage(Activity activity)
    {
        this.activity = activity;
    }
}
