/*
 * Reports whether text for the default locale runs right to left, by comparing
 * TextUtils.getLayoutDirectionFromLocale with LAYOUT_DIRECTION_RTL. The default is read on each
 * call, so later Locale.setDefault changes are reflected.
 */
package com.coloros.accessibilityassistant.aikit.common.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public final class RtlUtils {
    public static final RtlUtils INSTANCE = new RtlUtils();

    private RtlUtils() {
    }

    public static final boolean isRtl() {
        // This uses the process default locale, not a view's configuration.
        if (View.LAYOUT_DIRECTION_RTL == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())) {
            return true;
        }
        return false;
    }
}
