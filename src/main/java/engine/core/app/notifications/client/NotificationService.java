package engine.core.app.notifications.client;

import android.app.Activity;

import engine.core.app.ActivityCallbacks;

/**
 * Notification client of the game activity; start is called once the game is set up.
 */
public class NotificationService extends ActivityCallbacks
{
    public final Activity activity;
    public boolean started;

    public NotificationService(Activity activity)
    {
        this.activity = activity;
    }

    public void start()
    {
        started = true;
    }
}
