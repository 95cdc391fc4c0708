package engine.core.app;

import android.app.Activity;

/**
 * Lifecycle callbacks of the game activity, advanced once per rendered frame.
 */
public class FrameLifecycleHelper extends ActivityCallbacks
{
    public final Activity activity;

    /**
     * Frames rendered so far.
     */
    public int frames;

    public FrameLifecycleHelper(Activity activity)
    {
        this.activity = activity;
    }

    public void onFrame()
    {
        frames++;
    }
}
