/*
 * Stand-in for the COUI UI library's seek bar (com.garberex.appcompat.seekbar.COUISeekBar). It has
 * its own listener type, so it cannot be a SeekBar itself (the two listener setters would clash);
 * it is a frame holding an AppCompatSeekBar and telling its listener of that bar's changes.
 */
package com.garberex.appcompat.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class COUISeekBar extends FrameLayout {
    /** Told of changes to the bar's progress and of the user's touches. */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(COUISeekBar seekBar);

        void onStopTrackingTouch(COUISeekBar seekBar);
    }

    protected final AppCompatSeekBar bar;
    private OnSeekBarChangeListener listener;

    public COUISeekBar(Context context) {
        this(context, null);
    }

    public COUISeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUISeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bar = new AppCompatSeekBar(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // android:max and android:progress given in the layout
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.max, android.R.attr.progress});
        bar.setMax(a.getInt(0, bar.getMax()));
        bar.setProgress(a.getInt(1, 0));
        a.recycle();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(COUISeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(COUISeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(COUISeekBar.this);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return bar.getProgress();
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
    }

    public int getMax() {
        return bar.getMax();
    }

    public void setMax(int max) {
        bar.setMax(max);
    }

    /** Stops the thumb's fling, leaving it where it is. */
    public void stopPhysicsMove() {
        bar.setProgress(bar.getProgress());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        bar.setEnabled(enabled);
    }
}
