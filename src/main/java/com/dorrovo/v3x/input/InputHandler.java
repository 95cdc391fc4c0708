/*
 * This is the input contract of the OUYA screen. GameControllerAPI implements it and forwards init
 * to its own init(Context, GameControllerListener).
 */
package com.dorrovo.v3x.input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Input handler of the OUYA screen.
 */
public interface InputHandler
{
    void init(Activity activity, JoystickListener listener);

    void onPause();

    void onResume();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onGenericMotionEvent(MotionEvent event);

    void update();
}
