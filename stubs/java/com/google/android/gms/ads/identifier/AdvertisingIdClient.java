package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id: one random id for the device, answered
 * while the services are available.
 */
public class AdvertisingIdClient
{
    public static final class Info
    {
        private final String id;

        Info(String id)
        {
            this.id = id;
        }

        public String getId()
        {
            return id;
        }
    }

    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /**
     * Google Play services throws IllegalStateException when this is called on the main thread;
     * this stub answers on any thread, with one random id per process.
     */
    public static Info getAdvertisingIdInfo(Context context)
        throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
    {
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (available == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
            throw new GooglePlayServicesRepairableException("Google Play services must be updated");
        if (available != ConnectionResult.SUCCESS)
            throw new GooglePlayServicesNotAvailableException(available);
        return new Info(DEVICE_ID);
    }
}
