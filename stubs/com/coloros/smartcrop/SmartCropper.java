/*
 * Stand-in for the phone maker's image library class com.coloros.smartcrop.SmartCropper: cuts a
 * screenshot down to its content, dropping the outer rows and columns that are all the colour of
 * the top-left pixel.
 */
package com.coloros.smartcrop;

import android.graphics.Bitmap;

public class SmartCropper {

    /** A new bitmap: the content of source when smart, else a plain copy. */
    public Bitmap crop(Bitmap source, boolean smart) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (!smart || w == 0 || h == 0) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        int bg = px[0];
        int top = 0;
        while (top < h && rowIs(px, w, top, bg)) {
            top++;
        }
        if (top == h) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int bottom = h - 1;
        while (bottom > top && rowIs(px, w, bottom, bg)) {
            bottom--;
        }
        int left = 0;
        while (left < w && colIs(px, w, left, top, bottom, bg)) {
            left++;
        }
        int right = w - 1;
        while (right > left && colIs(px, w, right, top, bottom, bg)) {
            right--;
        }
        return Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1)
                .copy(Bitmap.Config.ARGB_8888, true);
    }

    private static boolean rowIs(int[] px, int w, int y, int color) {
        for (int x = 0; x < w; x++) {
            if (px[y * w + x] != color) {
                return false;
            }
        }
        return true;
    }

    private static boolean colIs(int[] px, int w, int x, int top, int bottom, int color) {
        for (int y = top; y <= bottom; y++) {
            if (px[y * w + x] != color) {
                return false;
            }
        }
        return true;
    }
}
