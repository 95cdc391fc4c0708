package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * Stand-in for the expansion downloader library's service. Started, it sets an alarm to the
 * subclass's alarm receiver that starts it again, then asks the licence server (with the
 * subclass's key and salt) for the files. The stand-in server refuses, so nothing is downloaded:
 * any answer but RETRY cancels the alarm and stops the service.
 */
public abstract class DownloaderService extends Service
{
    public static final long RETRY_MILLIS = 60 * 1000;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId)
    {
        final AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent retry = new Intent().setComponent(new ComponentName(this, getAlarmReceiverClassName()));
        final PendingIntent alarm = PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_MILLIS, alarm);

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId)),
            getPublicKey()).checkAccess(new LicenseCheckerCallback()
        {
            private void finish()
            {
                alarms.cancel(alarm);
                stopSelf(startId);
            }

            @Override
            public void allow(int reason)
            {
                finish();
            }

            @Override
            public void dontAllow(int reason)
            {
                if (reason != Policy.RETRY)
                    finish();
            }

            @Override
            public void applicationError(int errorCode)
            {
                finish();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
