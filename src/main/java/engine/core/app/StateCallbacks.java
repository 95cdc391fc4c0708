package engine.core.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lifecycle callbacks holding the game activity and the state it was created with.
 */
public class StateCallbacks extends ActivityCallbacks
{
    public final Activity activity;
    public final Bundle savedInstanceState;

    public StateCallbacks(Activity activity, Bundle savedInstanceState)
    {
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
    }
}
