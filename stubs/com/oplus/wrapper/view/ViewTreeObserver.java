/*
 * Stand-in for the phone maker's wrapper com.oplus.wrapper.view.ViewTreeObserver: hands the
 * internal-insets listeners on to the framework's android.view.ViewTreeObserver.
 */
package com.oplus.wrapper.view;

import android.graphics.Region;

/**
 * Each framework insets callback gets a fresh InternalInsetsInfo, so getTouchableInsets returns
 * only what was set through it, 0 until set.
 */
public class ViewTreeObserver {
    private final android.view.ViewTreeObserver observer;

    public ViewTreeObserver(android.view.ViewTreeObserver observer) {
        this.observer = observer;
    }

    public void addOnComputeInternalInsetsListener(OnComputeInternalInsetsListener listener) {
        observer.addOnComputeInternalInsetsListener(info -> listener.onComputeInternalInsets(new InternalInsetsInfo(info)));
    }

    public interface OnComputeInternalInsetsListener {
        void onComputeInternalInsets(InternalInsetsInfo info);
    }

    public static class InternalInsetsInfo {
        public static final int TOUCHABLE_INSETS_REGION = android.view.ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_REGION;
        private final android.view.ViewTreeObserver.InternalInsetsInfo info;
        private int touchableInsets;

        InternalInsetsInfo(android.view.ViewTreeObserver.InternalInsetsInfo info) {
            this.info = info;
        }

        public int getTouchableInsets() {
            return touchableInsets;
        }

        public void setTouchableInsets(int value) {
            touchableInsets = value;
            info.setTouchableInsets(value);
        }

        public Region getTouchableRegion() {
            return info.touchableRegion;
        }
    }
}
