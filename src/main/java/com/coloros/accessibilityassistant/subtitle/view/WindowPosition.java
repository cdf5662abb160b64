/*
 * A mutable holder that pairs a touch-down point, stored as floats, with a window's integer
 * position and size, and gives value equality over all six fields.
 */
package com.coloros.accessibilityassistant.subtitle.view;

/**
 * 窗口坐标信息
 */
public final class WindowPosition {
    /**
     * 按下时的X
     */
    private float downX;
    /**
     *  按下时的Y
     */
    private float downY;
    /**
     *  窗口X
     */
    private int lastX;
    /**
     * 窗口Y
     */
    private int lastY;
    /**
     * 窗口宽度
     */
    private int lastWidth;
    /**
     * 窗口高度
     */
    private int lastHeight;

    /**
     * Takes the values in field order: the down point first, then the window's x, y, width and
     * height.
     */
    public WindowPosition(float downX, float downY, int lastX, int lastY, int lastWidth, int lastHeight) {
        this.downX = downX;
        this.downY = downY;
        this.lastX = lastX;
        this.lastY = lastY;
        this.lastWidth = lastWidth;
        this.lastHeight = lastHeight;
    }

    public final float getDownX() {
        return downX;
    }

    public final float getDownY() {
        return downY;
    }

    public final int getLastHeight() {
        return lastHeight;
    }

    public final int getLastWidth() {
        return lastWidth;
    }

    public final int getLastX() {
        return lastX;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WindowPosition)) {
            return false;
        }
        WindowPosition windowPosition = (WindowPosition) obj;
        // Float.compare is used instead of ==, so NaN equals NaN while 0.0f and -0.0f differ. For
        // example, two positions that differ only in downX being 0.0f versus -0.0f are unequal.
        if (Float.compare(this.downX, windowPosition.downX) == 0 && Float.compare(this.downY, windowPosition.downY) == 0 && this.lastX == windowPosition.lastX && this.lastY == windowPosition.lastY && this.lastWidth == windowPosition.lastWidth && this.lastHeight == windowPosition.lastHeight) {
            return true;
        }
        return false;
    }

    public final int getLastY() {
        return lastY;
    }

    public final void setDownX(float downX) {
        this.downX = downX;
    }

    public final void setDownY(float downY) {
        this.downY = downY;
    }

    public int hashCode() {
        // Folds the same six fields as equals with a multiplier of 31, so equal positions hash
        // equally. Every field has a setter, so changing one while the object is a key in a
        // hash-based collection changes its hash.
        return (((((((((Float.hashCode(this.downX) * 31) + Float.hashCode(this.downY)) * 31) + Integer.hashCode(this.lastX)) * 31) + Integer.hashCode(this.lastY)) * 31) + Integer.hashCode(this.lastWidth)) * 31) + Integer.hashCode(this.lastHeight);
    }

    public final void setLastHeight(int lastHeight) {
        this.lastHeight = lastHeight;
    }

    public final void setLastWidth(int lastWidth) {
        this.lastWidth = lastWidth;
    }

    public final void setLastX(int lastX) {
        this.lastX = lastX;
    }

    public final void setLastY(int lastY) {
        this.lastY = lastY;
    }

    public String toString() {
        // Lists all six fields in declaration order.
        return "WindowPosition(downX=" + this.downX + ", downY=" + this.downY + ", lastX=" + this.lastX + ", lastY=" + this.lastY + ", lastWidth=" + this.lastWidth + ", lastHeight=" + this.lastHeight + ")";
    }
}
