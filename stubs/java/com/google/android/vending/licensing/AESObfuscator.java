package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's obfuscator of stored answers, keyed by salt, app and
 * device. The stand-in stores no answers, so it only holds its key.
 */
public class AESObfuscator
{
    final byte[] salt;
    final String applicationId;
    final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId)
    {
        this.salt = salt.clone();
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
