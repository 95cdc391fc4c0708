/*
 * Robolectric tests of the movie screen. The helper launches GraphicsMovieActivity through
 * playFile from a plain activity, then rebuilds it from the intent that call recorded. The tests
 * check the video path and state, the view setup, the pause and resume order, and which keys close
 * the screen.
 */
package com.dorrovo.v3x;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dorrovo.kosmikrevenge.GameTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

public class MovieScreenTest extends GameTestBase
{
    /**
     * Going through playFile checks that it starts the screen for a result with REQUEST_CODE. The
     * returned controller has already run setup, so onCreate, onStart and onResume are done.
     */
    private static ActivityController<GraphicsMovieActivity> playFromAnActivity(String path)
    {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GraphicsMovieActivity.playFile(caller, path);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(GraphicsMovieActivity.REQUEST_CODE, started.requestCode);
        return Robolectric.buildActivity(GraphicsMovieActivity.class, started.intent).setup();
    }

    @Test
    public void playFileOpensTheScreenAndPlaysThePath()
    {
        GraphicsMovieActivity movie = playFromAnActivity("/sdcard/intro.mp4").get();
        ShadowVideoView video = shadowOf(movie.movieView);
        assertEquals("/sdcard/intro.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertSame(movie.container, movie.movieView.getParent());
        // 6 is SYSTEM_UI_FLAG_HIDE_NAVIGATION (2) plus SYSTEM_UI_FLAG_FULLSCREEN (4). Masking
        // before comparing requires both flags, whatever other flags are set.
        assertEquals(6, movie.movieView.getSystemUiVisibility() & 6);
        assertNotNull(movie.mediaController);
    }

    @Test
    public void pausingPausesAndOnlyAResumeAfterAPauseResumes()
    {
        ActivityController<GraphicsMovieActivity> controller = playFromAnActivity("/sdcard/intro.mp4");
        ShadowVideoView video = shadowOf(controller.get().movieView);
        // setup already ran onResume once. Had that started the video a second time, the state
        // before the current START would also be START.
        assertNotEquals("the first resume must not start the movie again", ShadowVideoView.START, video.getPrevVideoState());
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void volumeKeysKeepTheScreenAndOtherKeysCloseIt()
    {
        GraphicsMovieActivity movie = playFromAnActivity("/sdcard/intro.mp4").get();
        // Both volume keys go through onKeyDown without finishing the screen; space stands for any
        // other key.
        movie.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        movie.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(movie.isFinishing());
        movie.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        assertTrue(movie.isFinishing());
    }
}
