package com.coloros.accessibilityassistant.subtitle.view

/**
 * Touch-down point and window bounds at the start of a drag or resize.
 */
data class DragState(
    var downRawX: Float,
    var downRawY: Float,
    var x: Int,
    var y: Int,
    var width: Int,
    var height: Int
)
