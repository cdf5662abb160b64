/*
 * Stand-in for the phone maker's wrapper com.oplus.wrapper.provider.Settings: hands on to the
 * framework's per-user android.provider.Settings calls.
 */
package com.oplus.wrapper.provider;

import android.content.ContentResolver;

public class Settings {
    public static class Secure {
        /** The current user's value, or def when it is not set. */
        public static int getIntForUser(ContentResolver resolver, String name, int def) {
            return android.provider.Settings.Secure.getIntForUser(resolver, name, def, android.os.UserHandle.myUserId());
        }

        public static String getStringForUser(ContentResolver resolver, String name, int userId) {
            return android.provider.Settings.Secure.getStringForUser(resolver, name, userId);
        }
    }
}
