/*
 * Stand-in for the COUI UI library's "about" header row (com.garberex.appcompat.aboutpage.COUIAppInfoPreference):
 * the app's icon, name and version.
 */
package com.garberex.appcompat.aboutpage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garberex.appcompat.preference.COUIPreference;

public class COUIAppInfoPreference extends COUIPreference {
    private CharSequence appVersion;

    public COUIAppInfoPreference(Context context) {
        super(context);
    }

    public COUIAppInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIAppInfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAppIcon(Drawable icon) {
        setIcon(icon);
    }

    public void setAppName(CharSequence name) {
        setTitle(name);
    }

    /** The version line, shown under the name. */
    public void setAppVersion(CharSequence version) {
        appVersion = version;
        setSummary(version);
    }

    public CharSequence getAppVersion() {
        return appVersion;
    }
}
