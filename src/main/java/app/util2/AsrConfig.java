package app.util2;

import com.oplus.wrapper.os.SystemProperties;

/**
 * The device settings the ASR engines read: the region, and how the call audio is laid out.
 */
public final class AsrConfig {
    private static final String REGION_MARK = "ro.vendor.oplus.regionmark";
    private static final String REGION_CN = "CN";

    private AsrConfig() {
    }

    /** True on a device sold in mainland China, where the domestic ASR service is used. */
    public static boolean isDomesticVersion() {
        return REGION_CN.equalsIgnoreCase(SystemProperties.get(REGION_MARK, REGION_CN));
    }

    /** True where the call recorder puts the peer on the left channel instead of the right. */
    public static boolean isChannelSwapped() {
        return SystemProperties.getBoolean("persist.sys.oplus.asr.channel_swapped", false);
    }

    /** True where the uploaded file lists the peer before the local speaker. */
    public static boolean isPeerSwapped() {
        return SystemProperties.getBoolean("persist.sys.oplus.asr.peer_swapped", false);
    }

    /** True where cloned apps run under their own uid, which the screen recorder must also match. */
    public static boolean isCloneUidEnabled() {
        return SystemProperties.getBoolean("persist.sys.oplus.clone_uid_enabled", false);
    }
}
