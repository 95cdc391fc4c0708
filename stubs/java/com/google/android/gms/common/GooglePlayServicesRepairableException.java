package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' error that the user can repair, by an update.
 */
public class GooglePlayServicesRepairableException extends Exception
{
    public GooglePlayServicesRepairableException(String message)
    {
        super(message);
    }
}
