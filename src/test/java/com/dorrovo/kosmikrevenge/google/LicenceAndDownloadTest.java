/*
 * Checks the licence path and the expansion-file download path. A refused licence shows the
 * LVL_DONTALLOW dialog and tells the engine the licence expired, but only once the main looper
 * runs. RETRY answers are tolerated five times, and a finishing activity or an ended check shows
 * nothing. The download alarm starts AppDownloaderService unless the main expansion file for the
 * current version code is already present. The service schedules a retry alarm, which it cancels
 * when the licence is refused, stopping itself.
 */
package com.dorrovo.kosmikrevenge.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dorrovo.kosmikrevenge.GameTestBase;
import com.dorrovo.kosmikrevenge.KosmikRevengeActivity;
import com.dorrovo.kosmikrevenge.R;
import com.google.android.vending.licensing.Policy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

public class LicenceAndDownloadTest extends GameTestBase
{
    private static String dialogText()
    {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theRefusedLicenceIsShownAndExpiresTheGame()
    {
        KosmikRevengeActivity game = startGame().get();
        calls();
        // In this environment the check is refused, and the answer only arrives once the main
        // looper is idled.
        new LicenseCheck().onCreate(game, "device-1");
        ShadowLooper.idleMainLooper();
        assertEquals(game.getString(R.string.LVL_DONTALLOW), dialogText());
        assertEquals("native_onLicenseExpired()\n", calls());
    }

    @Test
    public void retryIsToleratedFiveTimes()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppLicenseCheckerCallback callback = new AppLicenseCheckerCallback(activity);
        // Five RETRY answers in a row show no dialog; the sixth shows the refusal.
        for (int i = 0; i < 5; i++)
            callback.dontAllow(Policy.RETRY);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        callback.dontAllow(Policy.RETRY);
        assertEquals(activity.getString(R.string.LVL_DONTALLOW), dialogText());
    }

    @Test
    public void aFinishingActivityIsLeftAlone()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity finishes first, so the refusal is dropped without a dialog.
        activity.finish();
        new AppLicenseCheckerCallback(activity).dontAllow(Policy.NOT_LICENSED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEndedCheckerAnswersNoMore()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LicenseCheck check = new LicenseCheck();
        check.onCreate(activity, "device-1");
        // onDestroy runs before the looper, so the pending answer never shows a dialog.
        check.onDestroy();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theAlarmStartsTheDownloadServiceUnlessTheExpansionFileIsThere() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // With no expansion file yet, the alarm broadcast starts the downloader service.
        app.sendBroadcast(new Intent(app, AppDownloadAlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppDownloaderService.class.getName(), started.getComponent().getClassName());

        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The file is main.<versionCode>.<package>.obb under Android/obb/<package> on external
        // storage. Once it exists, the same broadcast starts no service.
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        obbDir.mkdirs();
        new File(obbDir, "main." + version + "." + app.getPackageName() + ".obb").createNewFile();
        app.sendBroadcast(new Intent(app, AppDownloadAlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theServiceSetsItsRetryAlarmAndStopsWhenTheLicenceIsRefused()
    {
        ServiceController<AppDownloaderService> controller = Robolectric.buildService(AppDownloaderService.class).create();
        // Starting the service schedules an alarm whose intent goes to AppDownloadAlarmReceiver.
        controller.get().onStartCommand(new Intent(), 0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        Intent retry = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AppDownloadAlarmReceiver.class.getName(), retry.getComponent().getClassName());

        // Idling the looper delivers the refusal, which removes that alarm and has the service
        // stop itself.
        ShadowLooper.idleMainLooper();
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
