/*
 * Stand-in for the trace service library class com.oplus.utrace.lib.NodeID: one span of a trace,
 * its id and its sequence number in this process.
 */
package com.oplus.utrace.lib

data class NodeID(private val spanId: String, val seq: Int) {
    /** The span id, followed by ".seq" when withSeq. */
    @JvmOverloads
    fun getSpanID(withSeq: Boolean = false): String = if (withSeq) "$spanId.$seq" else spanId
}
