/*
 * Stand-in for the phone maker's Backup and Restore host SDK class
 * com.heytap.backup.sdk.component.plugin.RestorePlugin: a plugin that reads the app's data back.
 */
package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

public abstract class RestorePlugin extends BRPlugin {
    public abstract void onRestore(Bundle params);

    @Override
    int fileMode() {
        return ParcelFileDescriptor.MODE_READ_ONLY;
    }
}
