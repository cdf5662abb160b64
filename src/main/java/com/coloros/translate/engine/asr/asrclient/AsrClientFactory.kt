package com.coloros.translate.engine.asr.asrclient

import android.content.Context

/**
 * Builds the real-time ASR client on the AI Unit; null where the unit has no real-time ASR.
 */
object AsrClientFactory {
    @JvmStatic
    fun createClient(context: Context, source: Int, forceCloud: Boolean): AsrClient? {
        return if (GlobalRecordAsrClient.isSupportAsr(context)) GlobalRecordAsrClient(context, source, forceCloud) else null
    }
}
