/*
 * Stand-in for the phone maker's identifier SDK class com.oplus.stdid.sdk.StdIDSDK. The id
 * service is not there: after init, the DUID is a name-based UUID of the device's ANDROID_ID, so
 * it stays the same on one device and differs between devices.
 */
package com.oplus.stdid.sdk;

import android.content.Context;
import android.provider.Settings;

import com.oplus.stdid.bean.StdIDInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class StdIDSDK {
    private static volatile boolean initialized;

    public static void init(Context context) {
        initialized = context != null;
    }

    /** Null before init; otherwise the ids of the requested type. */
    public static StdIDInfo getStdIds(Context context, int type) {
        if (!initialized || context == null) {
            return null;
        }
        StdIDInfo info = new StdIDInfo();
        if (type == StdIDInfo.Type_DUID) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            info.duid = androidId == null ? null
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        }
        return info;
    }
}
