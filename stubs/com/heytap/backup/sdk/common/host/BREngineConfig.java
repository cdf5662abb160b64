/*
 * Stand-in for the phone maker's Backup and Restore host SDK class
 * com.heytap.backup.sdk.common.host.BREngineConfig: where the host keeps this run's backup
 * (or reads the restore) files.
 */
package com.heytap.backup.sdk.common.host;

public class BREngineConfig {
    private final String backupRootPath;
    private final String restoreRootPath;

    public BREngineConfig(String backupRootPath, String restoreRootPath) {
        this.backupRootPath = backupRootPath;
        this.restoreRootPath = restoreRootPath;
    }

    public String getBackupRootPath() {
        return backupRootPath;
    }

    public String getRestoreRootPath() {
        return restoreRootPath;
    }
}
