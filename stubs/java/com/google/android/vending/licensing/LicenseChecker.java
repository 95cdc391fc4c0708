package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licensing library's checker. Its licence server always refuses: every check
 * answers dontAllow(Policy.NOT_LICENSED), later, on the main thread, unless the checker has been
 * ended by then.
 */
public class LicenseChecker
{
    private boolean ended;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
    {
    }

    public void checkAccess(final LicenseCheckerCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!ended)
                    callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /**
     * Ends the checker: answers still pending are dropped.
     */
    public void onDestroy()
    {
        ended = true;
    }
}
