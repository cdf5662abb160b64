package app.asr2

/**
 * Where FileAsrParser delivers what it parsed from the ASR service: the transcript JSON, or a
 * status for a record id.
 */
interface AsrCallback {
    fun onFileAsrResult(s: String)
    fun onStatus(code: Int, message: String?, rid: String?)
}
