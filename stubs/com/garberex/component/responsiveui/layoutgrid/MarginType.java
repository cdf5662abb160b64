/*
 * Stand-in for the COUI responsive UI library's page margin choice
 * (com.garberex.component.responsiveui.layoutgrid.MarginType).
 */
package com.garberex.component.responsiveui.layoutgrid;

public enum MarginType {
    MARGIN_SMALL,
    MARGIN_LARGE
}
