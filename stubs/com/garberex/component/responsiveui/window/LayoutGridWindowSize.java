/*
 * Stand-in for the COUI responsive UI library's window size (com.garberex.component.responsiveui.window.LayoutGridWindowSize):
 * a window's width and height in pixels.
 */
package com.garberex.component.responsiveui.window;

public final class LayoutGridWindowSize {
    private final int width;
    private final int height;

    public LayoutGridWindowSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
