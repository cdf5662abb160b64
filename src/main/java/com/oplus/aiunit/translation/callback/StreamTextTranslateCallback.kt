package com.oplus.aiunit.translation.callback

/**
 * Every method carries the nullable recognizerId, so events can be matched to their recognition.
 * onFinished marks a normal end and adds a resultId, while onStop only reports that recognition
 * stopped.
 */
interface StreamTextTranslateCallback {
    /**
     * The method triggered when the recognition starts.
     *
     * @param recognizerId - the id for the recognition.
     */
    fun onStart(recognizerId: String?)

    /**
     * The method triggered when there is recognized text to return.
     *
     * @param recognizerId - the id for the recognition.
     * @param translatedText - the recognized text.
     */
    fun onDataAvailable(recognizerId: String?, translatedText: String?)

    /**
     * The method triggered when the recognition ends normally.
     *
     * @param recognizerId - the id for the recognition.
     * @param resultId - the id for the recognized result.
     */
    fun onFinished(recognizerId: String?, resultId: String?)

    /**
     * The method triggered when the recognition stops.
     *
     * @param recognizerId - the id for the recognition.
     */
    fun onStop(recognizerId: String?)

    /**
     * The method triggered when there is failure during the recognition operation.
     *
     * @param recognizerId - the id for the recognition.
     * @param errorCode - the error code.
     * @param errorMsg - the error message.
     */
    fun onError(recognizerId: String?, errorCode: Int, errorMsg: String?)
}
