/*
 * Stand-in for the phone maker's settings provider class com.oplus.providers.AppSettings: its
 * global table is kept in the stock Settings.Global.
 */
package com.oplus.providers;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

public class AppSettings {
    public static class Global {
        public static Uri getUriFor(String name) {
            return Settings.Global.getUriFor(name);
        }

        public static int getInt(ContentResolver resolver, String name) throws Settings.SettingNotFoundException {
            return Settings.Global.getInt(resolver, name);
        }
    }
}
