/*
 * Starts the Ouya game screen directly, without a launch intent, and checks its engine calls:
 * gamer details at startup, surface and first frame, a gamepad button, and a bare pause and
 * resume. Back and Menu only query the engine's quit answer. In the test that creates no surface,
 * pause, resume and a joystick axis make no engine call at all.
 */
package com.dorrovo.kosmikrevenge;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import nativelib.EngineStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OuyaScreenTest extends GameTestBase
{
    private static ActivityController<KosmikRevengeOuya> startOuya()
    {
        return Robolectric.buildActivity(KosmikRevengeOuya.class).setup();
    }

    @Test
    public void theScreenStartsWithTheGamerAndPlays()
    {
        // The gamer's UUID and name are taken from these system properties, which GameTestBase
        // clears before each test.
        System.setProperty("ouya.gamer.uuid", "gamer-uuid-7");
        System.setProperty("ouya.gamer.username", "Zed");
        ActivityController<KosmikRevengeOuya> controller = startOuya();
        KosmikRevengeOuya activity = controller.get();
        // The startup order is gamer UUID, user name, IAB queue callback, language, file system,
        // then push impact.
        assertEquals("native_onInitUUID(gamer-uuid-7)\nnative_onInitUserName(Zed)\n"
            + "native_onIabQueueCallback(1, 0, [])\nnative_onInitLanguage(en)\n"
            + "native_onInitFS(" + activity.getPackageResourcePath() + ", "
            + activity.getExternalFilesDir(null).getAbsolutePath() + ", 1)\nnativeSetPushImpact(0)\n", calls());

        createSurface(1920, 1080);
        renderer().onDrawFrame(GL);
        assertEquals("onInit(0x30201)\nonSurfaceChanged(1920, 1080, 0)\nnative_onDrawFrame()\n", calls());

        activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_X, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        // Button X becomes joystick button 3, just as the launcher screen turns A into 2.
        assertEquals("native_onJoystickButton(3, 128)\nnative_onJoystickConnected(19, 0, 255)\n", calls());

        controller.pause().resume();
        // Unlike the launcher screen, resume here passes no arguments.
        assertEquals("native_onPause()\nnative_onResume()\n", calls());
    }

    @Test
    public void withoutAGamerTheScreenStillStarts()
    {
        KosmikRevengeOuya activity = startOuya().get();
        String start = calls();
        assertFalse(start, start.contains("native_onInitUUID") || start.contains("native_onInitUserName"));
        assertTrue(start, start.endsWith("nativeSetPushImpact(0)\n"));
        assertTrue(activity.isInitialized());
    }

    @Test
    public void backAndMenuOnlyAskTheEngineToQuit()
    {
        KosmikRevengeOuya activity = startOuya().get();
        createSurface(100, 100);
        calls();
        for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU })
        {
            // With the preset answer 0, each key-down and key-up returns false, and the screen is
            // not finished.
            assertFalse(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertFalse(activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        // Counts matches by splitting: four matches give five pieces. The limit -1 keeps the empty
        // piece after the final newline; without it that piece is dropped and the count comes out
        // one short.
        assertEquals(4, calls().split("native_onQuitRequested\\(\\) = 0\n", -1).length - 1);
        assertFalse(activity.isFinishing());

        EngineStandIn.answer("native_onQuitRequested", 1);
        // An answer of 1 makes the key-down return true.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void untilTheEngineIsValidPauseResumeAndJoysticksStayInJava()
    {
        ActivityController<KosmikRevengeOuya> controller = startOuya();
        calls();
        // No surface has been created here, unlike in theScreenStartsWithTheGamerAndPlays, where
        // the same pause and resume do reach the engine.
        controller.pause().resume();
        controller.get().onJoystickAxisMoved(0, 1, 2);
        assertEquals("", calls());
    }
}
