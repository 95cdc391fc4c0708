package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check. The state of the services on this
 * device is the setting gms.availability (a system property holding a ConnectionResult code);
 * without it they are available.
 */
public class GooglePlayServicesUtil
{
    public static int isGooglePlayServicesAvailable(Context context)
    {
        return Integer.getInteger("gms.availability", ConnectionResult.SUCCESS);
    }
}
