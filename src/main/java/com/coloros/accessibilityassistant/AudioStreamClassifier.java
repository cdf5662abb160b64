/*
 * Predicates that test an integer stream or mode code against fixed sets of values; the
 * Integer-taking variants return false for null. isMicOrVoipStream is true for 4, 5 and 7, and
 * getStreamGroupName picks its label from that test. isMediaOrAlarmStream boxes its int and is
 * true for 4, 5, 7, 8 and 9.
 */
package com.coloros.accessibilityassistant;

/**
 * Shared stream classification helpers.
 */
public final class AudioStreamClassifier {

    public static final AudioStreamClassifier INSTANCE = new AudioStreamClassifier();

    private AudioStreamClassifier() {
    }

    public static String getStreamGroupName(Integer statusStream) {
        // For example, 7 gives "mic,voip", while 3 or null gives the other label.
        return isMicOrVoipStream(statusStream) ? "mic,voip" : "media,game,alarm,unknown";
    }

    public static boolean isVoiceCallStream(int mode) {
        return mode == 0;
    }

    public static boolean isSystemStream(int mode) {
        return mode == 1 || mode == 6;
    }

    public static boolean isSystemEnforcedStream(Integer statusStream) {
        return statusStream != null && statusStream == 7;
    }

    public static boolean isTtsStream(Integer statusStream) {
        return statusStream != null && statusStream == 9;
    }

    public static boolean isAlarmOrNotificationStream(Integer statusStream) {
        // Each side null-checks before unboxing, so a null argument returns false and does not
        // throw.
        return (statusStream != null && statusStream == 4) || (statusStream != null && statusStream == 5);
    }

    public static boolean isDtmfStream(Integer statusStream) {
        return statusStream != null && statusStream == 8;
    }

    public static boolean isRingOrMusicStream(int mode) {
        return mode == 2 || mode == 3;
    }

    public static boolean isMicOrVoipStream(Integer statusStream) {
        // True only for 4, 5 and 7, by reusing the alarm/notification and system-enforced checks.
        return isAlarmOrNotificationStream(statusStream) || isSystemEnforcedStream(statusStream);
    }

    public static boolean isMediaOrAlarmStream(int mode) {
        return isAlarmOrNotificationStream(Integer.valueOf(mode))
                || isSystemEnforcedStream(Integer.valueOf(mode))
                || isDtmfStream(Integer.valueOf(mode))
                || isTtsStream(Integer.valueOf(mode));
    }

    public static boolean isDtmfOrTtsStream(Integer statusStream) {
        return isDtmfStream(statusStream) || isTtsStream(statusStream);
    }
}
