/*
 * Saves and loads the game's save bytes held in mContent, both to a private local file and, when
 * signed in to Google Play Games, to an App State cloud slot. write pushes the bytes to the cloud
 * slot when possible and then always writes the local file, which also tells the Android backup
 * service that data changed. read prefers the cloud: it returns at once and fills mContent later
 * in a callback, falling back to the local file when the load yields nothing. Local file access is
 * guarded by sDataLock, the same lock AppBackupAgentHelper holds during backup and restore.
 */
package com.dorrovo.kosmikrevenge.google;

import android.app.backup.BackupManager;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ResultCallback;
import com.dorrovo.v3x.CloudBackupAPI;
import com.dorrovo.v3x.game.google.GooglePlayGamesImpl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GoogleBackupData extends CloudBackupAPI {

    private static final String LOG_TAG = "GoogleBackupData";

    //////////////////////////////////////////////////////////////
    //  CONSTANTES
    //////////////////////////////////////////////////////////////

    public static final int CLOUD_KEY = 0;

    /**
     * Shared monitor for the save file; it is public so the backup agent can hold it while the
     * system copies or restores FILE_NAME.
     */
    public static final Object[] sDataLock = new Object[0];

    /**
     * Also the file that the backup agent's FileBackupHelper registers, so both sides must use
     * this name.
     */
    public static final String FILE_NAME = "GAME.SAV";

    public static final String BACKUP_KEY = "GAMESAVE";

    private Context mContext;

    public GooglePlayGamesImpl mPlay;

    BackupManager backupManager;
    
    //////////////////////////////////////////////////////////////
    //  CONSTRUCTORS
    //////////////////////////////////////////////////////////////

    public GoogleBackupData(Context in_Context,
                            GooglePlayGamesImpl in_PlayGame)
    {
        mContext = in_Context;

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(in_Context) ==
            ConnectionResult.SUCCESS)
        {
            // Left null when Play services are unavailable, which makes write and read skip the
            // cloud and use only the local file.
            mPlay = in_PlayGame;
        }

        backupManager = new BackupManager(in_Context);
    }

    //////////////////////////////////////////////////////////////
    //  Write save file
    //////////////////////////////////////////////////////////////
    public void writeOffline() throws IOException {
        if (mContent != null) {
            synchronized(sDataLock) {
                // MODE_PRIVATE replaces any earlier contents, so the file holds just the latest
                // mContent.
                FileOutputStream fos = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
                if (fos != null) {
                    try {
                        fos.write(mContent);
                    } finally {
                        fos.close();
                    }
                    // Asks the backup service to schedule a backup, which runs later through the
                    // agent while it holds sDataLock.
                    backupManager.dataChanged();
                }
            }
        }
    }

    @Override
    public void write() throws IOException {
        if (mContent != null) {
            if (mPlay != null && mPlay.mHelper != null && mPlay.mHelper.isSignedIn()) {
                // The cloud update is sent without waiting for a result, and the local write below
                // happens whether or not the user is signed in.
                AppStateManager.update(
                    mPlay.mHelper.getApiClient(),
                    CLOUD_KEY,
                    mContent);
            }

            writeOffline();
        }
    }

    //////////////////////////////////////////////////////////////
    //  Read save file
    //////////////////////////////////////////////////////////////

    public boolean readOffline() {
        boolean returnRes = false;
        synchronized(sDataLock) {
            try {
                FileInputStream fis = mContext.openFileInput(FILE_NAME);
                if (fis != null) {
                    try {
                        // The buffer is sized to the file's length, so a 2048-byte file gives a
                        // 2048-byte mContent.
                        mContent = new byte[(int)fis.getChannel().size()];
                        fis.read(mContent);
                    } finally {
                        fis.close();
                    }
                    returnRes = true;
                }
            } catch (IOException ioException) {
                // A missing save file surfaces as FileNotFoundException, an IOException, so on a
                // first launch this returns false and leaves mContent unchanged.
                returnRes = false;
            }
        }
        return returnRes;
    }

    @Override
    public boolean read() {
        boolean returnRes = false;

        if (mPlay != null && mPlay.mHelper != null && mPlay.mHelper.isSignedIn()) {
            AppStateManager.load(
                mPlay.mHelper.getApiClient(), CLOUD_KEY)
                .setResultCallback(
                new ResultCallback<AppStateManager.StateResult>() {
                    @Override
                    public void onResult(final AppStateManager.StateResult result) {
                        // Retrieve the results of any conflict that might have occurred.
                        final AppStateManager.StateConflictResult conflictResult =
                            result.getConflictResult();

                        // Retrieve the result of any successful calls that have been
                        // returned to the application.
                        final AppStateManager.StateLoadedResult loadedResult =
                            result.getLoadedResult();

                        // A loaded result with data wins. A conflict takes its local copy and
                        // resolves the slot with it, and otherwise the local file is read.
                        if (loadedResult != null && loadedResult.getLocalData() != null) {
                            mContent = loadedResult.getLocalData();
                            Log.v(LOG_TAG, "StateLoadedResult available");
                        } else if (conflictResult != null) {
                            mContent = conflictResult.getLocalData();
                            // Resolving with the local copy settles the conflict at the server's
                            // resolved version, so later loads stop reporting it.
                            AppStateManager.resolve(mPlay.mHelper.getApiClient(), CLOUD_KEY,
                                conflictResult.getResolvedVersion(), mContent);
                            Log.v(LOG_TAG, "StateConflictResult available " + conflictResult.getResolvedVersion());
                        } else {
                            // An empty cloud result falls back to the local file, and the outcome
                            // of this read is not reported to the caller.
                            readOffline();
                        }
                    }
                });
            // True here only means the cloud load was started; mContent changes later when the
            // callback runs, so callers cannot rely on it right after read returns.
            returnRes = true;
        } else {
            returnRes = readOffline();
        }
        return returnRes;
    }
}
