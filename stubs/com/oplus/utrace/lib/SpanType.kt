/*
 * Stand-in for the trace service library enum com.oplus.utrace.lib.SpanType: what a trace
 * follows.
 */
package com.oplus.utrace.lib

enum class SpanType(val value: Int) {
    CodeSpans(0),
    CodeTrace(1),
    IntentTrace(2),
}
