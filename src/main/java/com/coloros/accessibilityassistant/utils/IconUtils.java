/*
 * Resizes a drawable to the square size given by the setting_app_icon_w dimension. The drawable is
 * drawn into a bitmap at its intrinsic size, that bitmap is scaled by a matrix, and the result is
 * wrapped in a new BitmapDrawable.
 */
package com.coloros.accessibilityassistant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.coloros.accessibilityassistant.common.R;

public abstract class IconUtils {
    /**
     * Opaque drawables use RGB_565, which has no alpha and half the bytes per pixel. All others
     * keep ARGB_8888.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1, and createBitmap then throws.
        // zoomDrawable catches this and returns the drawable unscaled.
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable would draw into its current bounds, which may not fill
        // the bitmap.
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    // Scales the icon to the settings icon size; returns the original drawable on failure.
    public static Drawable zoomDrawable(Context context, Drawable drawable) {
        // getDimension returns pixels as a float, and the cast truncates it.
        int dimension = (int) context.getResources().getDimension(R.dimen.setting_app_icon_w);
        try {
            drawable = scaleDrawable(context, drawable, dimension, dimension);
        } catch (Exception e) {
            AppLog.error("OplusIconUtils", "zoomDrawable error.");
        }
        return drawable;
    }

    private static Drawable scaleDrawable(Context context, Drawable drawable, int width, int height) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap bitmap = toBitmap(drawable);
        Matrix matrix = new Matrix();
        // Example: a 192 by 192 icon and a 96 pixel target give scale factors of 0.5 and 0.5.
        matrix.postScale((float) width / intrinsicWidth, (float) height / intrinsicHeight);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, intrinsicWidth, intrinsicHeight, matrix, true);
        bitmap.recycle();
        return new BitmapDrawable(context.getResources(), scaledBitmap);
    }
}
