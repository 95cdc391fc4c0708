package engine.core.app.input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import engine.core.app.ActivityCallbacks;

/**
 * Input controller of the game activity. Every input left unhandled here returns false, so the
 * activity passes it on.
 */
public abstract class InputController extends ActivityCallbacks
{
    public void attach(Activity activity, JoystickListener listener)
    {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return false;
    }

    /**
     * Called once per frame.
     */
    public void update()
    {
    }

    public void onJoystickSetup(int setup)
    {
    }
}
