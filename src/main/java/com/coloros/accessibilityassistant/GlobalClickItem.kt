/*
 * Holds one global click request as a type, a call id, optional extras and a weakly held proxy
 * view; equality and hashing use only type and callId.
 */
package com.coloros.accessibilityassistant

import android.os.Bundle
import java.lang.ref.WeakReference

public class GlobalClickItem(
    val type: String,
    val callId: String,
    val extras: Bundle?,
    val proxyView: WeakReference<*>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != GlobalClickItem::class.java) return false

        other as GlobalClickItem

        if (type != other.type) return false
        if (callId != other.callId) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash mixes only type and callId, matching equals, so two items that differ only in
        // extras or proxyView compare equal and share a hash bucket.
        var result = type.hashCode()
        result = 31 * result + callId.hashCode()
        return result
    }

    override fun toString(): String {
        return "GlobalClickItem(type=$type, callId=$callId, extras=$extras, proxyView=$proxyView)"
    }
}
