/*
 * Stand-in for the COUI UI library's context helper
 * (com.garberex.appcompat.contextutil.COUIContextUtil): reads colours and theme attributes.
 */
package com.garberex.appcompat.contextutil;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public final class COUIContextUtil {
    private COUIContextUtil() {
    }

    /** The colour the theme's attribute [attr] names, or 0 when the theme does not set it. */
    public static int getAttrColor(Context context, int attr) {
        return getAttrColor(context, attr, 0);
    }

    public static int getAttrColor(Context context, int attr, int defaultColor) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultColor;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return defaultColor;
    }

    /** The theme's attribute [attr] as text (a colour reads "#aarrggbb"), or null when unset. */
    public static String getAttrString(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return null;
        }
        CharSequence text = value.coerceToString();
        return text == null ? null : text.toString();
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** Whether the context is in night mode, where COUI switches to its dark theme. */
    public static boolean isCOUIDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
