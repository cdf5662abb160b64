/*
 * Turns record type strings into recorders and into bit flags. Matching is by substring, so any
 * string containing "voip" or "mic" counts, and null matches neither.
 */
package app.audio

import com.coloros.translate.engine.asr.CallAudioRecorder
import com.coloros.translate.engine.asr.FileAudioRecorder
import com.coloros.translate.engine.asr.MicAudioRecorder

object RecordTypeUtils {

    @JvmStatic
    fun containsVoip(recordTypeStr: String?): Boolean {
        return recordTypeStr?.contains("voip") ?: false
    }

    @JvmStatic
    fun containsMic(recordTypeStr: String?): Boolean {
        return recordTypeStr?.contains("mic") ?: false
    }

    @JvmStatic
    fun getRecordTypes(): String {
        return "voip,mic,media,alarm,game,unknown"
    }

    /**
     * The exact strings "mic" and "call" select their own recorders. Otherwise a string holding
     * both voip and mic gets GlobalAudioRecorder, and every other string, such as "voip,media",
     * gets FileAudioRecorder.
     */
    @JvmStatic
    fun createRecorder(
        recordType: String,
        recordUid: Int,
        mixBlackList: ArrayList<String>
    ): AudioRecorderBase = when (recordType) {
        "mic" -> MicAudioRecorder.create()
        "call" -> CallAudioRecorder.create()
        else -> when {
            containsVoip(recordType) && containsMic(recordType) ->
                GlobalAudioRecorder.create(recordType, recordUid, mixBlackList)
            containsMic(recordType) -> FileAudioRecorder.create(recordType, recordUid)
            else -> FileAudioRecorder.create(recordType, recordUid)
        }
    }

    /**
     * With these bits, "voip,mic" gives 0b0011 (3), "mic" gives 1 and "media" gives 0.
     */
    private const val VOIP_FLAG = 0b0010
    private const val MIC_FLAG = 0b0001
    /**
     * Tests a single bit, so 3 passes both this check and hasMicFlag, while 0 passes neither.
     */
    fun hasVoipFlag(recorderType: Int): Boolean {
        return (recorderType and VOIP_FLAG) == VOIP_FLAG
    }

    fun hasMicFlag(recorderType: Int): Boolean {
        return (recorderType and MIC_FLAG) == MIC_FLAG
    }

    fun toTypeFlags(recorderType: String?): Int {
        var recorderTypeFlags = 0
        if (containsMic(recorderType)) {
            recorderTypeFlags = recorderTypeFlags or MIC_FLAG
        }
        if (containsVoip(recorderType)) {
            recorderTypeFlags = recorderTypeFlags or VOIP_FLAG
        }
        return recorderTypeFlags
    }
}
