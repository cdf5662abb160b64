/*
 * Stand-in for the phone maker's framework class com.oplus.os.OplusBuild: the OS version, read
 * from the system property that the maker's builds set (0 on other builds).
 */
package com.oplus.os;

import android.os.SystemProperties;

public class OplusBuild {
    /** The OS version number of release 11.3 (release 12 is 22). */
    public static final int OplusOS_11_3 = 21;

    public static int getOplusOSVERSION() {
        return SystemProperties.getInt("ro.build.version.oplus.api", 0);
    }
}
