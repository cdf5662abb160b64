package app.asr

/**
 * Watches one file ASR retry run by [FileAsrWorkManager]: its result, the death of the AI
 * service's binder, and an upload that did not get through.
 */
interface AikitObserver {
    fun onRetryResult(id: String?, result: String?)

    fun onRetryBinderDied()

    /**
     * [result] 1 means the upload failed.
     */
    fun onUploadFailProgress(result: Int)
}
