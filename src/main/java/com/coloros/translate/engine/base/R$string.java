/*
 * Five string resource IDs as non-final static ints; the private constructor prevents
 * instantiation.
 */
package com.coloros.translate.engine.base;

public final class R$string {
    public static int call_in_progress = 2131820688;
    public static int notification_for_service_start = 2131821357;
    public static int recorder_message = 2131821545;
    public static int video_call = 2131821961;
    public static int voice_call = 2131821963;

    private R$string() {
    }
}
