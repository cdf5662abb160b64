/*
 * Stand-in for the phone maker's Backup and Restore host SDK class
 * com.heytap.backup.sdk.component.plugin.BackupPlugin: a plugin that writes the app's data.
 */
package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

public abstract class BackupPlugin extends BRPlugin {
    public abstract void onBackup(Bundle params);

    @Override
    int fileMode() {
        return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
    }
}
