/*
 * Stand-in for the COUI responsive UI library's fold state of a foldable phone
 * (com.garberex.component.responsiveui.status.FoldingState).
 */
package com.garberex.component.responsiveui.status;

public enum FoldingState {
    FOLD,
    UNFOLD,
    UNKNOWN
}
