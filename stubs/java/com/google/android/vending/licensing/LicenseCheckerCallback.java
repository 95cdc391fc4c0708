package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's receiver of a check's answer.
 */
public interface LicenseCheckerCallback
{
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
