/*
 * Stand-in for the phone maker's framework class com.oplus.zoomwindow.OplusZoomWindowInfo: the
 * zoom window now shown, if any.
 */
package com.oplus.zoomwindow;

public class OplusZoomWindowInfo {
    public boolean windowShown;
    public String zoomPkg;
}
