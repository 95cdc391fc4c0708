/*
 * Checks what the launcher screen sends the engine while it starts, and that startup stops before
 * any engine call when external storage is not available.
 */
package com.dorrovo.kosmikrevenge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class GameScreenTest extends GameTestBase
{
    @Test
    public void startSetsUpTheGameAndDrawsFrames()
    {
        KosmikRevengeActivity activity = startGame().get();
        String start = calls();
        // Compatibility is checked before the UUID is set up.
        assertTrue(start, start.contains("native_isCompatible() = 1\nnative_onInitUUID("));
        // The file-system call carries the internal files directory, the external files directory
        // and 2. The Ouya screen passes the package resource path and 1 instead.
        assertTrue(start, start.contains(activity.getFilesDir().getAbsolutePath() + ", "
            + activity.getExternalFilesDir(null).getAbsolutePath() + ", 2)"));
        assertTrue(start, start.contains("native_onIabQueueCallback(1, 0, [])\nnativeSetPushImpact(0)"));
        assertTrue(activity.gameStarted);
        assertTrue(rlxApplication.isValid());

        createSurface(800, 480);
        renderer().onDrawFrame(GL);
        String frames = calls();
        // Creating the surface makes the renderer report onInit and the surface size, with a
        // trailing 0, before the first frame draws.
        assertTrue(frames, frames.startsWith("onInit(0x30201)\nonSurfaceChanged(800, 480, 0)\nnative_onDrawFrame()"));
    }

    @Test
    public void withoutExternalStorageTheQuitDialogShows()
    {
        // An unknown storage state counts as not mounted: the dialog shows, gameStarted stays
        // false, and not even the compatibility check reaches the engine.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        KosmikRevengeActivity activity = startGame().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.text_external_storage_not_mounted),
            ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.gameStarted);
        assertEquals("", calls());
    }
}
