/*
 * Stand-in for the COUI UI library's version helper (com.garberex.appcompat.version.COUIVersionUtil):
 * the phone maker's OS version code, as the maker's framework reports it (0 on other builds).
 */
package com.garberex.appcompat.version;

import com.oplus.os.OplusBuild;

public final class COUIVersionUtil {
    private COUIVersionUtil() {
    }

    public static int getOSVersionCode() {
        return OplusBuild.getOplusOSVERSION();
    }
}
