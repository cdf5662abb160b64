/*
 * Stand-in for the COUI responsive UI library's window size class
 * (com.garberex.component.responsiveui.window.WindowSizeClass): the width class of a window.
 */
package com.garberex.component.responsiveui.window;

public final class WindowSizeClass {
    private final WindowWidthSizeClass windowWidthSizeClass;

    public WindowSizeClass(WindowWidthSizeClass windowWidthSizeClass) {
        this.windowWidthSizeClass = windowWidthSizeClass;
    }

    public WindowWidthSizeClass getWindowWidthSizeClass() {
        return windowWidthSizeClass;
    }
}
