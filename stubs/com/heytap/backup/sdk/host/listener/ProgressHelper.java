/*
 * Stand-in for the phone maker's Backup and Restore host SDK class
 * com.heytap.backup.sdk.host.listener.ProgressHelper: the keys of a plugin's progress bundle.
 */
package com.heytap.backup.sdk.host.listener;

import android.os.Bundle;

public class ProgressHelper {
    public static final String MAX_COUNT = "max_count";
    public static final String COMPLETED_COUNT = "completed_count";
    public static final String PREVIEW_DATA_SIZE = "preview_data_size";
    public static final String BR_RESULT = "br_result";

    public static void putMaxCount(Bundle bundle, int count) {
        bundle.putInt(MAX_COUNT, count);
    }

    public static void putCompletedCount(Bundle bundle, int count) {
        bundle.putInt(COMPLETED_COUNT, count);
    }

    public static void putPreviewDataSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_DATA_SIZE, size);
    }

    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(BR_RESULT, result);
    }
}
