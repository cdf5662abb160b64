/*
 * Stand-in for the COUI UI library's dark mode helper (com.garberex.appcompat.darkmode.COUIDarkModeUtil).
 */
package com.garberex.appcompat.darkmode;

import android.content.Context;
import android.content.res.Configuration;

public final class COUIDarkModeUtil {
    private COUIDarkModeUtil() {
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
