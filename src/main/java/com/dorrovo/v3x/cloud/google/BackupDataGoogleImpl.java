/*
 * Stores a byte-array save, held in the inherited field mContent, in an app-private file and, when
 * Play Games is signed in, in an AppState cloud slot. write() pushes the bytes to the cloud slot
 * and then to the local file. writeOffline() then tells Android's BackupManager that the data
 * changed. read() loads from the cloud asynchronously when signed in and from the file otherwise.
 * The cloud callback fills mContent some time after read() has returned. File reads and writes are
 * serialized on sDataLock.
 */
package com.dorrovo.v3x.cloud.google;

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

/**
 * BackupDataGoogleImpl : Google class for Cloud specifics
 */
public class BackupDataGoogleImpl extends CloudBackupAPI {

    private static final String LOG_TAG = "BackupDataGoogleImpl";

    /**
     * Slot number shared by the update, load and resolve calls, so all three act on the same cloud
     * entry.
     */
    public static final int CLOUD_KEY = 0;
    public static final String FILE_NAME = "APP.SAV";

    // Guards access to the local save file
    public static final Object[] sDataLock = new Object[0];

    private Context mContext;
    public GooglePlayGamesImpl mPlay;
    public static final String BACKUP_KEY = "APPSAVE";

    BackupManager backupManager;

    public BackupDataGoogleImpl(Context in_Context, GooglePlayGamesImpl in_PlayGame) {
        mContext = in_Context;
        // mPlay is set only when Play services report SUCCESS; otherwise it stays null, and
        // write() and read() take their file-only paths.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(in_Context) == ConnectionResult.SUCCESS) mPlay = in_PlayGame;
        // Used only to call dataChanged() after each successful file write.
        backupManager = new BackupManager(in_Context);
    }

    public void writeOffline() throws IOException {
        // With no content, nothing is written and no backup is scheduled.
        if (mContent != null) {
            synchronized (sDataLock) {
                //Open File
                FileOutputStream fos = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
                if (fos != null) {
                    try {
                        fos.write(mContent);
                    } finally {
                        //Close File
                        fos.close();
                    }
                    // This runs only after the write and close succeed; if either throws, the
                    // IOException leaves the method first and no backup is requested.
                    backupManager.dataChanged();
                }
            }
        }
    }

    @Override
    public void write() throws IOException {

        if (mContent != null) {

            if (mPlay != null && mPlay.mHelper != null && mPlay.mHelper.isSignedIn()) {
                AppStateManager.update(mPlay.mHelper.getApiClient(), CLOUD_KEY, mContent);
            }
            writeOffline();
        }
    }

    public boolean readOffline() {

        boolean bOK = false;
        synchronized (sDataLock) {
            try {
                //Open File
                FileInputStream fis = mContext.openFileInput(FILE_NAME);
                if (fis != null) {

                    try {
                        //Read Data
                        mContent = new byte[(int) fis.getChannel().size()];
                        fis.read(mContent);
                    } finally {
                        //Close
                        fis.close();
                    }

                    // A missing file makes openFileInput throw, and the catch below leaves bOK
                    // false.
                    bOK = true;
                }
            } catch (IOException e) {
                // Data not found
            }
        }

        return bOK;
    }

    /* (non-Javadoc)
     * @see com.dorrovo.v3x.CloudBackupAPI#read()
     */
    @Override
    public boolean read() {

        boolean bOK = false;

        // When signed in, the load is asynchronous; when not, the local file is read synchronously
        // and its result returned.
        if (mPlay != null && mPlay.mHelper != null && mPlay.mHelper.isSignedIn()) {

            AppStateManager.load(mPlay.mHelper.getApiClient(), CLOUD_KEY).setResultCallback(new ResultCallback<AppStateManager.StateResult>() {

                @Override
                public void onResult(AppStateManager.StateResult result) {
                    AppStateManager.StateConflictResult conflictResult = result.getConflictResult();
                    AppStateManager.StateLoadedResult loadedResult = result.getLoadedResult();
                    // A successful load wins over a conflict result; it is used only when it
                    // carries non-null data.
                    if (loadedResult != null && loadedResult.getLocalData() != null) {
                        // data was loaded successfully...
                        mContent = loadedResult.getLocalData();
                        Log.v(LOG_TAG, "StateLoadedResult available");
                    } else if (conflictResult != null) {
                        // On a conflict the local copy is taken as the content, and the slot is
                        // resolved with it.
                        mContent = conflictResult.getLocalData();
                        AppStateManager.resolve(mPlay.mHelper.getApiClient(), CLOUD_KEY, conflictResult.getResolvedVersion(), mContent);
                        Log.v(LOG_TAG, "StateConflictResult available " + conflictResult.getResolvedVersion());
                    } else {
                        // No loaded data and no conflict: fall back to the local file. Its
                        // success flag is dropped because read() has already returned.
                        readOffline();
                    }
                }
            });

            // True here only means the load was requested, so callers cannot rely on mContent
            // being updated when read() returns.
            bOK = true;

        } else
            bOK = readOffline();

        return bOK;
    }
}
