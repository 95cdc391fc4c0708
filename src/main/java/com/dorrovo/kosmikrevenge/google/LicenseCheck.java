package com.dorrovo.kosmikrevenge.google;

import android.content.Context;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseCheck {

    /**
     * AppDownloaderService returns this key and SALT as well, so licensing and expansion downloads
     * share them.
     */
    public static final String    base64EncodedPublicKey =
        "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static final byte[]    SALT =
        new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    Context       mContext;
    LicenseChecker mChecker;
    AppLicenseCheckerCallback mLicenseCheckerCallback;

    /**
     * Depends on onCreate having run first, since mChecker is set only there.
     */
    public void onDestroy() {
        mChecker.onDestroy();
    }

    public void onCreate(Context iContext, String deviceId) {
        mContext   = iContext;

        // Construct the LicenseCheckerCallback. The library calls this when done.
        mLicenseCheckerCallback = new AppLicenseCheckerCallback(iContext);
        // Construct the LicenseChecker with a Policy.
        mChecker         = new LicenseChecker(
            mContext, new ServerManagedPolicy(mContext,
            new AESObfuscator(SALT, mContext.getPackageName(), deviceId)),
            base64EncodedPublicKey
        );

        mChecker.checkAccess(mLicenseCheckerCallback);
    }
}
