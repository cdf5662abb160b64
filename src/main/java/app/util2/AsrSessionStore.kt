package app.util2

import android.content.Context

/**
 * The position each recognition session (by call id) has reached: the last frame index sent on the
 * call-record channel and the last sequence number sent on the global-record channel, so that a
 * restarted session numbers on from there. Kept in the engines' shared preferences; the audio file
 * helpers drop a session's entries with its file.
 */
object AsrSessionStore {
    private const val PREFS = "asr_session_store"
    private const val FRAME_INDEX = "frame_index_"
    private const val SEQ_NUM = "seq_num_"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun getFrameIndex(context: Context, callId: String?): Long =
        if (callId.isNullOrEmpty()) -1L else prefs(context).getLong(FRAME_INDEX + callId, -1L)

    @JvmStatic
    fun saveFrameIndex(context: Context, callId: String?, index: Long) {
        if (!callId.isNullOrEmpty()) {
            prefs(context).edit().putLong(FRAME_INDEX + callId, index).apply()
        }
    }

    @JvmStatic
    fun getSeqNum(context: Context, callId: String?): Long =
        if (callId.isNullOrEmpty()) -1L else prefs(context).getLong(SEQ_NUM + callId, -1L)

    @JvmStatic
    fun saveSeqNum(context: Context, callId: String?, seqNum: Long) {
        if (!callId.isNullOrEmpty()) {
            prefs(context).edit().putLong(SEQ_NUM + callId, seqNum).apply()
        }
    }

    @JvmStatic
    fun deleteSession(context: Context, callId: String?) {
        if (!callId.isNullOrEmpty()) {
            prefs(context).edit().remove(FRAME_INDEX + callId).remove(SEQ_NUM + callId).apply()
        }
    }

    /** Drops every session but the one of callId. */
    @JvmStatic
    fun deleteOtherSession(context: Context, callId: String?) {
        val keep = setOf(FRAME_INDEX + callId, SEQ_NUM + callId)
        val editor = prefs(context).edit()
        prefs(context).all.keys.filter { it !in keep }.forEach { editor.remove(it) }
        editor.apply()
    }

    @JvmStatic
    fun deleteExpiredSessions(context: Context, callIds: List<*>?) {
        val editor = prefs(context).edit()
        callIds?.forEach { editor.remove(FRAME_INDEX + it).remove(SEQ_NUM + it) }
        editor.apply()
    }
}
