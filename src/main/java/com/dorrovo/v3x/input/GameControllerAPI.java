/*
 * Adapts one gamepad mapping to two contracts: the game screen's InputController and the OUYA
 * screen's InputHandler. Each override only forwards to an abstract hook the concrete mapping
 * supplies, so one subclass serves both screens.
 */
package com.dorrovo.v3x.input;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import engine.core.app.input.InputController;

/**
 * Base of the gamepad mappings. It serves both screens: as the game screen's InputController and
 * as the OUYA screen's InputHandler.
 */
public abstract class GameControllerAPI extends InputController implements InputHandler
{
    public abstract void init(Context inContext, GameControllerListener inListener);

    @Override
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    @Override
    public abstract boolean onKeyUp(int keyCode, KeyEvent event);

    @Override
    public abstract boolean onGenericMotionEvent(MotionEvent event);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    public abstract boolean setup(int in_DeviceID);

    public abstract boolean isConnected();

    public abstract void onUpdate();

    @Override
    public void init(Activity activity, JoystickListener listener)
    {
        // The cast to Context matters. Without it, this call would pick the more specific
        // init(Activity, JoystickListener) overload, which is this same method, and recurse until
        // the stack overflows.
        init((Context) activity, listener);
    }

    @Override
    public void attach(Activity activity, engine.core.app.input.JoystickListener listener)
    {
        // The engine's JoystickListener is not this package's JoystickListener, so this call goes
        // straight to init(Context, GameControllerListener).
        init(activity, listener);
    }

    @Override
    public void update()
    {
        onUpdate();
    }

    @Override
    public void onJoystickSetup(int setup)
    {
        // The boolean returned by setup is dropped here.
        setup(setup);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // The resumed, paused and destroyed lifecycle callbacks each forward to the matching
        // abstract hook.
        onResume();
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        onPause();
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        onDestroy();
    }
}
