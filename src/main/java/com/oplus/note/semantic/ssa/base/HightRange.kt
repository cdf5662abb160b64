/*
 * Holds a mutable start and end offset pair that callers can shift independently.
 */
package com.oplus.note.semantic.ssa.base

data class HightRange(
    var start: Int,
    var end: Int,
) {
    fun startPlus(start: Int) {
        this.start += start
    }

    fun endPlus(end: Int) {
        this.end += end
    }
}
