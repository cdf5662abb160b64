/*
 * Static helpers that resolve resource ids against a context: color state lists through
 * ContextCompat and drawables through AppCompatResources.
 */
package ui.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

public abstract class ThemeResources {
    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        // AppCompatResources can also resolve vector drawables on older platform versions.
        return AppCompatResources.getDrawable(context, resId);
    }
}
