/*
 * Covers the two save stores, GoogleBackupData and BackupDataGoogleImpl, through their shared
 * CloudBackupAPI. mContent holds the bytes, write stores them, and read loads them back into
 * mContent and returns whether it found any. With no signed-in GooglePlayGamesImpl, only a file in
 * the files directory is used. Signed in, the player's cloud slot is written too, and its data
 * wins over the file when read, with the file as the fallback for an empty slot.
 * AppBackupAgentHelper backs the file up under GoogleBackupData.BACKUP_KEY.
 */
package com.dorrovo.kosmikrevenge.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupHelper;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import com.dorrovo.kosmikrevenge.GameTestBase;
import com.dorrovo.v3x.CloudBackupAPI;
import com.dorrovo.v3x.cloud.google.BackupDataGoogleImpl;
import com.dorrovo.v3x.game.google.GooglePlayGamesImpl;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

public class SavesTest extends GameTestBase
{
    /**
     * JUnit makes a new instance for each test, so each test gets its own started activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aWrittenSaveReadsBackFromItsFileAndIsBackedUp() throws Exception
    {
        CloudBackupAPI[] saves = { new GoogleBackupData(activity, new GooglePlayGamesImpl()),
            new BackupDataGoogleImpl(activity, new GooglePlayGamesImpl()) };
        for (CloudBackupAPI save : saves)
        {
            // Writing and then clearing mContent means read must refill it from the file.
            save.mContent = new byte[] { 1, 2, 3 };
            save.write();
            save.mContent = null;
            assertTrue(save.read());
            assertArrayEquals(new byte[] { 1, 2, 3 }, save.mContent);
        }
        assertTrue(new File(activity.getFilesDir(), GoogleBackupData.FILE_NAME).exists());
        assertTrue(new File(activity.getFilesDir(), BackupDataGoogleImpl.FILE_NAME).exists());
        // One data-changed notice per write: two saves give two notices.
        assertEquals(2, ((ShadowBackupManager) shadowOf(new android.app.backup.BackupManager(activity))).getDataChangedCount());
    }

    @Test
    public void readingWithNoFileFailsAndKeepsTheContent()
    {
        GoogleBackupData save = new GoogleBackupData(activity, null);
        save.mContent = new byte[] { 9 };
        // With no file, read returns false and leaves mContent as it was.
        assertFalse(save.read());
        assertArrayEquals(new byte[] { 9 }, save.mContent);
    }

    @Test
    public void signedInTheCloudSlotIsWrittenAndLoadedDataWins() throws Exception
    {
        GoogleBackupData save = new GoogleBackupData(activity, signedIn(activity, "player-loaded"));
        save.mContent = new byte[] { 4, 5 };
        save.write();
        save.mContent = new byte[] { 0 };
        // After writeOffline with {0}, read still returns the {4, 5} written while signed in, so
        // the loaded cloud data wins over the offline copy.
        save.writeOffline();
        assertTrue(save.read());
        assertArrayEquals(new byte[] { 4, 5 }, save.mContent);
    }

    /**
     * The game's save (kind 0) or the engine's (kind 1), signed in as the given player.
     */
    private CloudBackupAPI signedInSave(int kind, String player)
    {
        GooglePlayGamesImpl play = signedIn(activity, player);
        return kind == 0 ? new GoogleBackupData(activity, play) : new BackupDataGoogleImpl(activity, play);
    }

    @Test
    public void aConflictTakesItsLocalDataAndResolvesTheSlotWithIt() throws Exception
    {
        // Each kind signs in as its own player, so the two rounds never share a slot.
        for (int kind = 0; kind < 2; kind++)
        {
            CloudBackupAPI first = signedInSave(kind, "player-conflict-" + kind);
            first.mContent = new byte[] { 1 };
            first.write();
            CloudBackupAPI second = signedInSave(kind, "player-conflict-" + kind);
            second.mContent = new byte[] { 2 };
            second.write();
            second.mContent = new byte[] { 3 };
            // second last wrote {2}, and its in-memory {3} is replaced on read. first, which wrote
            // {1}, then also reads {2}: the later write is what the slot resolves to.
            second.read();
            assertArrayEquals(new byte[] { 2 }, second.mContent);
            first.read();
            assertArrayEquals(new byte[] { 2 }, first.mContent);
        }
    }

    @Test
    public void anEmptyCloudSlotFallsBackToTheFile() throws Exception
    {
        CloudBackupAPI[] offline = { new GoogleBackupData(activity, null), new BackupDataGoogleImpl(activity, null) };
        for (int kind = 0; kind < 2; kind++)
        {
            // The store without a player writes only the file. The new player's slot is empty, so
            // the signed-in read falls back to that file.
            offline[kind].mContent = new byte[] { 7, (byte) kind };
            offline[kind].write();
            CloudBackupAPI save = signedInSave(kind, "player-empty-" + kind);
            assertTrue(save.read());
            assertArrayEquals(new byte[] { 7, (byte) kind }, save.mContent);
        }
    }

    @Test
    public void withoutPlayServicesOnlyTheFileIsUsed() throws Exception
    {
        GooglePlayGamesImpl play = signedIn(activity, "player-offline");
        // This is set after signing in, so the constructor sees play services missing and leaves
        // mPlay null.
        System.setProperty("gms.availability", String.valueOf(ConnectionResult.SERVICE_MISSING));
        GoogleBackupData save = new GoogleBackupData(activity, play);
        assertNull(save.mPlay);
        save.mContent = new byte[] { 6 };
        save.write();
        save.mContent = null;
        save.read();
        assertArrayEquals(new byte[] { 6 }, save.mContent);
    }

    @Test
    public void theBackupAgentBacksTheSaveFileUpUnderItsKey() throws Exception
    {
        AppBackupAgentHelper agent = BackupAgentController.of(new AppBackupAgentHelper()).create().get();
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        FileBackupHelper helper = (FileBackupHelper) helpers.get(GoogleBackupData.BACKUP_KEY);
        // The helper registered under BACKUP_KEY covers exactly one file, the save file.
        assertArrayEquals(new String[] { GoogleBackupData.FILE_NAME }, ReflectionHelpers.getField(helper, "mFiles"));

        File state = new File(activity.getFilesDir(), "backup.state");
        state.createNewFile();
        ParcelFileDescriptor newState = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE);
        // No assertion follows; the test fails only if onBackup throws with a null old state and a
        // fresh state file.
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), newState);
        newState.close();
    }
}
