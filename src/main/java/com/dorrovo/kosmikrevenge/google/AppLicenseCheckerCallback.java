package com.dorrovo.kosmikrevenge.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.dorrovo.kosmikrevenge.R;
import com.dorrovo.kosmikrevenge.rlxApplication;

/**
 * mContext must be an Activity, because allow and dontAllow cast it.
 */
class AppLicenseCheckerCallback implements
    LicenseCheckerCallback {

    /**
     * Counts RETRY responses for the life of this callback; it is never reset.
     */
    int mRetry;
    Context mContext;

    public AppLicenseCheckerCallback(Context iContext) {
        mContext = iContext;
    }

    public void allow(int policyReason) {
        if (((Activity) mContext).isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        // Should allow user access.
        Log.v("License", "allow");
    }

    /**
     * code is a string resource id. The dialog cannot be cancelled, and its OK button only closes
     * it.
     */
    public void displayResult(int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(code))
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        //..show the alert message
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void dontAllow(int policyReason) {
        if (((Activity) mContext).isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        // Should not allow access. A retry response is tolerated up to five
        // times; otherwise the user is told and the license is marked expired.
        if (policyReason == Policy.RETRY && mRetry < 5) {
            // The first five RETRY responses pass silently. On the sixth, mRetry is already 5 and
            // the else branch runs.
            mRetry++;
        } else {
            displayResult(R.string.LVL_DONTALLOW);
            // Any reason other than RETRY reaches here on its first occurrence.
            rlxApplication.onLicenseExpired();
        }
    }

    public void applicationError(int errorCode) {
        // This is a polite way of saying the developer made a mistake
        // while setting up or calling the license checker library.
        // Please examine the error code and fix the error.
        Log.v("License", "applicationError: " + errorCode);
    }
}
