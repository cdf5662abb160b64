package com.coloros.accessibilityassistant.aikit.common.utils;

import android.text.TextUtils;

import java.util.Locale;

public final class RtlUtils {
    public static final RtlUtils INSTANCE = new RtlUtils();

    private RtlUtils() {
    }

    public static final boolean isRtl() {
        // 1 is View.LAYOUT_DIRECTION_RTL. This uses the process default locale, not a view's
        // configuration.
        if (1 == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())) {
            return true;
        }
        return false;
    }
}
