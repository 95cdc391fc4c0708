/*
 * Drives the started game screen under Robolectric and checks which engine calls each frame, key,
 * touch, joystick motion and lifecycle step produces, as the text that EngineStandIn records. Each
 * test starts the launcher activity through GameTestBase.startGame. It then calls calls() once to
 * drop the start-up record, so later assertions see only the calls made by the step under test.
 * Answers set with EngineStandIn.answer pick the branch the screen takes (fullscreen, quit,
 * compatibility); GameTestBase resets them before every test. Build.MODEL is the one static here
 * that the test base does not reset, so the test that changes it restores it itself.
 */
package com.dorrovo.kosmikrevenge;

import static org.junit.Assert.*;

import android.os.Build;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrovo.v3x.GLESSurfaceView;
import com.dorrovo.v3x.input.HoneyCombInputController;

import engine.core.app.input.DefaultInputController;

import nativelib.EngineStandIn;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class GamePlayTest extends GameTestBase
{
    @Test
    public void thePlayingScreenReachesTheEngine()
    {
        ActivityController<KosmikRevengeActivity> controller = startGame();
        KosmikRevengeActivity activity = controller.get();
        createSurface(640, 360);
        // Discards the start-up and surface calls so that the next assertion covers the first
        // frame alone.
        calls();

        renderer().onDrawFrame(GL);
        // The first frame also enters fullscreen and sets up joysticks. The "= 1" and "= 0" are
        // the answers GameTestBase presets for those two calls.
        assertEquals("native_onDrawFrame()\nnative_onEnterFullscreen() = 1\nnative_onJoystickSetup() = 0\n", calls());

        activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        // Button A reaches the engine as joystick button 2 with 128 (0x80) on press, followed by a
        // connected report.
        assertEquals("native_onJoystickButton(2, 128)\nnative_onJoystickConnected(19, 0, 255)\n", calls());

        activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // A key-up passes its key code and action, here KEYCODE_ENTER 66 and ACTION_UP 1.
        assertEquals("native_onKeyEvent(66, 1)\n", calls());

        controller.pause().resume();
        // On this screen resume passes the context and the activity, unlike the Ouya screen's bare
        // native_onResume().
        assertEquals("native_onPause()\nnative_onResume(context, activity)\n", calls());
        controller.pause().stop().start();
        // The pause at the head of this chain adds native_onPause() before these calls, so only
        // the tail is checked.
        assertTrue(calls().endsWith("native_onStop()\nnative_onStart()\n"));
    }

    @Test
    public void everySixtiethFrameFromFrameZeroRefreshesFullscreenAndControllers()
    {
        KosmikRevengeActivity activity = startGame().get();
        calls();
        // Frames 1 and 59 are not multiples of 60, so each one only draws.
        activity.updateFrame(1);
        activity.updateFrame(59);
        assertEquals("native_onDrawFrame()\nnative_onDrawFrame()\n", calls());

        // Frame 120 is a multiple of 60, so it asks the engine to enter fullscreen. With the
        // preset answer 1, the navigation bar is hidden on the live view.
        activity.updateFrame(120);
        assertTrue(calls().contains("native_onEnterFullscreen() = 1"));
        assertTrue((GLESSurfaceView.current.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // Clearing the flags and making the engine answer 0 means frame 60 must leave the
        // visibility at 0. The flags follow the engine's answer, not the frame number alone.
        GLESSurfaceView.current.setSystemUiVisibility(0);
        EngineStandIn.answer("native_onEnterFullscreen", 0);
        activity.updateFrame(60);
        assertEquals(0, GLESSurfaceView.current.getSystemUiVisibility());
    }

    @Test
    public void backKeepsTheGameOnlyWhenTheEngineAnswersMinusOne()
    {
        KosmikRevengeActivity activity = startGame().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        EngineStandIn.answer("native_onQuitRequested", -1);
        // With -1 the back key is consumed (true) and the activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());

        // An answer of 1 lets the same back key finish the activity.
        EngineStandIn.answer("native_onQuitRequested", 1);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyDownsReachTheControllersOnlyOnceTheGameHasStarted()
    {
        KosmikRevengeActivity activity = startGame().get();
        // Forces the not-yet-started state after setup. A key-down then returns false and reaches
        // neither the controllers nor the engine.
        activity.gameStarted = false;
        calls();
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertEquals("", calls());
    }

    @Test
    public void beforeTheEngineIsValidLifecycleAndInputStayInJava()
    {
        // The engine answers 0 to the compatibility check, so startup stops at the not-compatible
        // dialog checked below.
        EngineStandIn.answer("native_isCompatible", 0);
        ActivityController<KosmikRevengeActivity> controller = startGame();
        assertEquals(controller.get().getString(R.string.text_device_not_compatible),
            ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        calls();
        // Every lifecycle step, the direct joystick button and the key-up must then leave the
        // engine record empty.
        controller.pause().stop().start().resume();
        controller.get().onJoystickButton(1, 0x80);
        controller.get().onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("", calls());
    }

    @Test
    public void everyPointerOfATouchReachesTheEngine()
    {
        startGame();
        // Two pointers with ids 0 and 1 travel in one ACTION_MOVE event with event time 5.
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = 10;
        coords[0].y = 20;
        coords[1].x = 30;
        coords[1].y = 40;
        MotionEvent touch = MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        calls();
        assertTrue(GLESSurfaceView.current.onTouchEvent(touch));
        // One engine call per pointer, in index order, each carrying the pointer id, its x and y,
        // the action (ACTION_MOVE is 2) and the event time 5.
        assertEquals("onTouchEvent(0, 10.0, 20.0, 2, 5)\nonTouchEvent(1, 30.0, 40.0, 2, 5)\n", calls());
    }

    @Test
    public void theR800iGetsTheDefaultControllerAndOthersTheGamepadMapping()
    {
        // On the test device's own model, the first controller is the gamepad-mapping one.
        assertTrue(startGame().get().inputControllers.get(0) instanceof HoneyCombInputController);
        String model = Build.MODEL;
        // Build.MODEL is a static field seen by every later test. The old value is kept and put
        // back in finally, even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "SO-R800i");
        try
        {
            KosmikRevengeActivity activity = startGame().get();
            // On SO-R800i exactly one controller is installed, the default one.
            assertEquals(1, activity.inputControllers.size());
            assertTrue(activity.inputControllers.get(0) instanceof DefaultInputController);
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        }
    }

    @Test
    public void sticksTriggersAndHatAreScaledAndMapped()
    {
        KosmikRevengeActivity activity = startGame().get();
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
        properties[0].toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, -1f);
        coords[0].setAxisValue(MotionEvent.AXIS_RTRIGGER, 1f);
        coords[0].setAxisValue(MotionEvent.AXIS_HAT_X, -1f);
        // A single joystick-sourced move event carries stick, trigger and hat axes at once.
        MotionEvent stick = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1, properties, coords,
            0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        calls();
        assertTrue(activity.onGenericMotionEvent(stick));
        // Each axis value v in -1..1 becomes (v + 1) * 32767, truncated. X 0.5 gives 49150.5, so
        // 49150; Y -1 gives 0; axes left at 0 give 32767; RTRIGGER 1 gives 65534. Values go out in
        // pairs for indices 0 to 2, and the hat's X at -1 becomes buttons 7 to 4 with only 6
        // pressed.
        assertEquals("native_onJoystickAxisMoved(0, 49150, 0)\n"
            + "native_onJoystickAxisMoved(1, 32767, 32767)\n"
            + "native_onJoystickAxisMoved(2, 32767, 65534)\n"
            + "native_onJoystickButton(7, 0)\nnative_onJoystickButton(6, 128)\n"
            + "native_onJoystickButton(5, 0)\nnative_onJoystickButton(4, 0)\n"
            + "native_onJoystickConnected(19, 0, 255)\n", calls());
    }
}
