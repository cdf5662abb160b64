/*
 * Stand-in for the open-source zoomable image view com.github.chrisbanes.photoview.PhotoView
 * (not served by a registry): a plain AppCompatImageView that fits its picture to the view.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
