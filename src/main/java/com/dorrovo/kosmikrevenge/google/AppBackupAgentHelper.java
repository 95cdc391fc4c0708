package com.dorrovo.kosmikrevenge.google;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Backs up the save file written by GoogleBackupData through the platform backup service.
 */
public class AppBackupAgentHelper extends BackupAgentHelper {

    @Override
    public void onCreate() {

        // FileBackupHelper names files in the app's files directory, the same place openFileOutput
        // writes GAME.SAV.
        FileBackupHelper helper = new FileBackupHelper(this, GoogleBackupData.FILE_NAME);

        // Restored data is matched by this key, so it has to stay the same for existing backups to
        // restore.
        addHelper(GoogleBackupData.BACKUP_KEY, helper);


    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {

        // To make sure there is no write in progress while a backup is happening,
        // we synchronize the lock that is used across threads when the file is written to.
        synchronized(GoogleBackupData.sDataLock) {
            // Holds the same lock as the writers, so a half-written file is never backed up.
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {

        // To make sure there is no read in progress while a restore is happening,
        // we synchronize the lock that is used across threads when the file is read.
        synchronized(GoogleBackupData.sDataLock) {
            super.onRestore(data, appVersionCode, newState);
        }
    }

}
