/*
 * Stand-in for the phone maker's class com.oplus.coreapp.appfeature.AppFeatureProviderUtils: asks
 * the app-feature content provider for one feature row (name, value). Without that provider every
 * feature is off and every value is its default.
 */
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class AppFeatureProviderUtils {
    public static final Uri CONTENT_URI = Uri.parse("content://com.oplus.coreapp.appfeature/app_feature");

    private static String query(ContentResolver resolver, String feature) {
        if (resolver == null || feature == null) {
            return null;
        }
        try (Cursor c = resolver.query(CONTENT_URI, new String[]{"featurename", "parameters"},
                "featurename=?", new String[]{feature}, null)) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            String value = c.getString(1);
            return value == null ? "" : value;
        }
    }

    /** A feature is supported when the provider has a row for it. */
    public static boolean isFeatureSupport(ContentResolver resolver, String feature) {
        return query(resolver, feature) != null;
    }

    public static boolean getBoolean(ContentResolver resolver, String feature, boolean def) {
        String value = query(resolver, feature);
        return value == null || value.isEmpty() ? def : Boolean.parseBoolean(value);
    }
}
