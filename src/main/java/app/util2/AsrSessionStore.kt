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

    private fun read(context: Context, prefix: String, callId: String?): Long =
        if (callId.isNullOrEmpty()) -1L else prefs(context).getLong(prefix + callId, -1L)

    private fun write(context: Context, prefix: String, callId: String?, value: Long) {
        if (!callId.isNullOrEmpty()) {
            prefs(context).edit().putLong(prefix + callId, value).apply()
        }
    }

    @JvmStatic
    fun getFrameIndex(context: Context, callId: String?): Long = read(context, FRAME_INDEX, callId)

    @JvmStatic
    fun saveFrameIndex(context: Context, callId: String?, index: Long) = write(context, FRAME_INDEX, callId, index)

    @JvmStatic
    fun getSeqNum(context: Context, callId: String?): Long = read(context, SEQ_NUM, callId)

    @JvmStatic
    fun saveSeqNum(context: Context, callId: String?, seqNum: Long) = write(context, SEQ_NUM, callId, seqNum)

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
