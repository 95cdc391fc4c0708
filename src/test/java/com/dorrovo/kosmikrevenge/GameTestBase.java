package com.dorrovo.kosmikrevenge;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESSurfaceView;
import com.dorrovo.v3x.game.google.GooglePlayGamesImpl;

import glstub.GLStandIn;
import nativelib.EngineStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shared by the tests: one Robolectric configuration for all (the engine loads once per class
 * loader), a fresh engine record, game state and stand-in settings for each test, and the screens started as
 * Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
    protected static final GL10 GL = GLStandIn.create("OpenGL ES 3.2 stand-in", "stand-in", "");

    @Before
    public void resetGame()
    {
        rlxApplication.LoadModule();
        rlxApplication.valid = false;
        AppActivity.instance = null;
        GLESSurfaceView.mSingleton = GLESSurfaceView.current = GLESSurfaceView.renderer = null;
        GLESSurfaceView.mRendererIsLyingAboutPreserving = false;
        EngineStandIn.answer("native_onQuitRequested", 0);
        EngineStandIn.answer("native_onEnterFullscreen", 1);
        EngineStandIn.answer("native_onJoystickSetup", 0);
        EngineStandIn.answer("native_isCompatible", 1);
        EngineStandIn.calls();
        for (String setting : new String[] { "gms.player.id", "gms.availability", "ouya.gamer.uuid", "ouya.gamer.username" })
            System.clearProperty(setting);
    }

    /**
     * Google Play games for the activity, signed in as the given player.
     */
    protected static GooglePlayGamesImpl signedIn(Activity activity, String player)
    {
        System.setProperty("gms.player.id", player);
        GooglePlayGamesImpl play = new GooglePlayGamesImpl();
        play.onCreate(activity);
        play.connect();
        return play;
    }

    /**
     * The engine calls made since the last look.
     */
    protected static String calls()
    {
        return EngineStandIn.calls();
    }

    /**
     * Starts the launcher screen through the manifest, as Android does, up to the end of initGame.
     */
    protected static ActivityController<KosmikRevengeActivity> startGame()
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(KosmikRevengeActivity.class, launch).setup();
    }

    /**
     * The live view's renderer, which the GL thread would call.
     */
    protected static GLSurfaceView.Renderer renderer()
    {
        return ReflectionHelpers.getField(GLESSurfaceView.current, "mRenderer");
    }

    /**
     * Creates the GL surface as the GL thread would.
     */
    protected static void createSurface(int width, int height)
    {
        renderer().onSurfaceCreated(GL, null);
        renderer().onSurfaceChanged(GL, width, height);
    }
}
