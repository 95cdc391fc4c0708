/*
 * Handles the expansion download alarm by asking the downloader library to restart
 * AppDownloaderService if the download still needs it.
 */
package com.dorrovo.kosmikrevenge.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Restarts the expansion file download service, if required, when its alarm fires.
 */
public class AppDownloadAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.v("AppDownloadAlarmReceiver", "onReceive");
            // A NameNotFoundException is only printed, so a failed lookup leaves the download
            // unrestarted without crashing the receiver.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, AppDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
