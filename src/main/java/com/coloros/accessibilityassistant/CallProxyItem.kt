package com.coloros.accessibilityassistant

import android.os.Bundle
import ipc.call.CallSession
import java.lang.ref.WeakReference
import java.util.Objects

/**
 * One queued start of GlobalSubtitleQueueManager: the feature type ("record", "subtitle",
 * "summary"), the call it belongs to, the bundle handed to the session's stop, and the session,
 * held weakly. Two items are the same queue entry when type and call id match.
 */
class CallProxyItem(
    val type: String?,
    val callId: String,
    val bundle: Bundle?,
    val proxyView: WeakReference<CallSession?>
) {
    override fun equals(other: Any?): Boolean =
        other is CallProxyItem && other.type == type && other.callId == callId

    override fun hashCode(): Int = Objects.hash(type, callId)
}
