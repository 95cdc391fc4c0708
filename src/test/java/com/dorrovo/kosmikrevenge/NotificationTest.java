/*
 * Hands TimeNotification the intent it receives and checks the notification it posts. The
 * "notification" extra holds fields split at "|": a number, the title and the text. The "id" extra
 * becomes the notification id, so a second post with the same id replaces the first.
 */
package com.dorrovo.kosmikrevenge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class NotificationTest extends GameTestBase
{
    private static Intent scheduled(String notification, int id)
    {
        return new Intent(RuntimeEnvironment.getApplication(), TimeNotification.class)
            .putExtra("notification", notification).putExtra("id", id);
    }

    private static NotificationManager notifications()
    {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aBroadcastPostsTheNotification()
    {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(scheduled("90|Fleet ready|Come back, commander", 7));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // notification exists.
        ShadowLooper.idleMainLooper();
        Notification posted = shadowOf(notifications()).getNotification(7);
        assertNotNull(posted);
        assertEquals("Fleet ready", posted.tickerText.toString());
        assertEquals("Fleet ready", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back, commander", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first field is multiplied by 1000, so 90 becomes a when of 90000.
        assertEquals(90000, posted.when);
        assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
        // Tapping the notification opens the game's launcher screen.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(KosmikRevengeActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aSecondNotificationWithTheSameIdReplacesTheFirst()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Calling onReceive directly skips broadcast delivery, so no looper idle is needed.
        new TimeNotification().onReceive(app, scheduled("1|First|one", 3));
        new TimeNotification().onReceive(app, scheduled("2|Second|two", 3));
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Second", shadowOf(notifications()).getNotification(3).tickerText.toString());
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void aMessageWithFewerThanThreeFieldsThrows()
    {
        // "5|Title only" splits into two fields, so reading a third one runs past the array.
        new TimeNotification().onReceive(RuntimeEnvironment.getApplication(), scheduled("5|Title only", 1));
    }
}
