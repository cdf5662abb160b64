/*
 * Sorts BinderCallbackWrap entries ascending by refreshTime.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import java.util.Comparator

class StartedBinderRefreshTimeComparator : Comparator<BinderCallbackWrap?> {
    override fun compare(o1: BinderCallbackWrap?, o2: BinderCallbackWrap?): Int {
        // A null argument throws NullPointerException despite the nullable type.
        return compareValues(o1!!.refreshTime, o2!!.refreshTime)
    }
}
