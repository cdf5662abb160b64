/*
 * Stand-in for the phone maker's Backup and Restore host SDK interface
 * com.heytap.backup.sdk.component.BRPluginHandler: the host's end, told a plugin's progress.
 */
package com.heytap.backup.sdk.component;

import android.os.Bundle;

public interface BRPluginHandler {
    void updateProgress(Bundle progress);
}
