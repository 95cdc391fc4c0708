package com.dorrovo.kosmikrevenge;

import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.dorrovo.v3x.GLESSurfaceView;

import glstub.GLStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.opengles.GL10;

/**
 * The README's start, not a test: launches the game screen the way Android starts a launcher
 * activity, lets it reach initGame, and hands its view's renderer a few frames as the GL thread
 * would. The engine stand-in prints each call it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
    @Test
    public void start()
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(KosmikRevengeActivity.class, launch).setup();
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(GLESSurfaceView.current, "mRenderer");
        GL10 gl = GLStandIn.create("OpenGL ES 3.2 stand-in", "stand-in", "GL_EXT_texture_compression_s3tc");
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 1280, 720);
        for (int frame = 0; frame < 3; frame++)
            renderer.onDrawFrame(gl);
    }
}
