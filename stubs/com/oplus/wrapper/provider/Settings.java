/*
 * Stand-in for the phone maker's wrapper com.oplus.wrapper.provider.Settings: hands on to the
 * framework's per-user android.provider.Settings calls.
 */
package com.oplus.wrapper.provider;

import android.content.ContentResolver;

public class Settings {
    public static class Secure {
        public static int getIntForUser(ContentResolver resolver, String name, int userId)
                throws android.provider.Settings.SettingNotFoundException {
            return android.provider.Settings.Secure.getIntForUser(resolver, name, userId);
        }

        public static String getStringForUser(ContentResolver resolver, String name, int userId) {
            return android.provider.Settings.Secure.getStringForUser(resolver, name, userId);
        }
    }
}
