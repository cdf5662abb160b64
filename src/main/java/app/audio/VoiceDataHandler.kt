/*
 * Decides which audio sources reach the caller. While disabled, a source absent from the
 * configured record type is replaced by a zero-filled buffer. setRecorderSize must run before
 * filterBuffers, or the replaced slots come back as null.
 */
package app.audio

import app.util2.LogUtils

// 录音数据处理类
class VoiceDataHandler {

    private var silenceBuffer: ByteArray? = null

    // 默认同时包含麦克风和通话标志
    private var recordType: Int = 3

    private var enabled = false

    companion object {
        private const val TAG = "VoiceDataHandler"
    }

    /**
     * 整流录音类型包装器
     * @param recordTypeStr String?
     * @return String?
     */
    fun wrapRecordType(recordTypeStr: String?): String? {
        // When disabled and the string lacks mic, ",mic" is appended, so "voip" becomes
        // "voip,mic". A null input stays null.
        return recordTypeStr?.let {
            if (enabled || it.contains("mic")) {
                it
            } else {
                "$it,mic"
            }
        }.also {
            LogUtils.debug(TAG, "getRecordStrWrapper, recordTypeStr = $it")
        }
    }

    /**
     * 数据源过滤
     * @param micBuffer ByteArray?
     * @param voipBuffer ByteArray?
     * @return Pair<ByteArray?, ByteArray?>
     */
    fun filterBuffers(micBuffer: ByteArray?, voipBuffer: ByteArray?): Pair<ByteArray?, ByteArray?> {
        if (enabled) return micBuffer to voipBuffer
        // For example, setRecorderType("voip") gives flags 2, so the mic slot gets silenceBuffer
        // and the voip buffer passes through.
        return (if (!RecordTypeUtils.hasMicFlag(recordType)) silenceBuffer else micBuffer) to
            (if (!RecordTypeUtils.hasVoipFlag(recordType)) silenceBuffer else voipBuffer)
    }

    fun setRecorderSize(bufferSize: Int) {
        LogUtils.debug(TAG, "setRecorderSize: $bufferSize")
        // New arrays are zero-filled, and this same array is returned for every silenced slot.
        silenceBuffer = ByteArray(bufferSize)
    }

    fun setRecorderType(recorderType: String?) {
        val resultType = RecordTypeUtils.toTypeFlags(recorderType)
        LogUtils.debug(TAG, "recorderType: $recorderType, resultType: $resultType")
        recordType = resultType
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

}
