package engine.core.app.reporting.client;

import android.app.Activity;

import engine.core.app.ActivityCallbacks;

/**
 * Reporting client of the game activity, built with its debug flag and level.
 */
public class ReportingService extends ActivityCallbacks
{
    public final Activity activity;
    public final boolean debug;
    public final int level;

    public ReportingService(Activity activity, boolean debug, int level)
    {
        this.activity = activity;
        this.debug = debug;
        this.level = level;
    }
}
