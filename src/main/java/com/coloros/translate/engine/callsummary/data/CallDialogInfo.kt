/*
 * One utterance of a call transcript: who spoke, on which side, when and what, plus transient
 * bookkeeping fields. copy fills a caller-supplied instance with the persistent fields and a new
 * id.
 */
package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep

@Keep
class CallDialogInfo {
    /**
     * These three fields are marked JVM transient, so serialisers honouring that modifier skip
     * them.
     */
    @Transient
    var dataOffset: Int = 0
    @Transient
    var peerId: Int = 0
    @Transient
    var seqNumber: Long = 0

    var timestamp: Long = 0
    var speaker: String = ""
    var content: String = ""
    var speakerType: String = ""

    var id: Long = 0
    var languageCode: String = ""


    /**
     * Sum of timestamp and peerId, e.g. 1000 and 2 give 1002; different pairs can produce the same
     * sum.
     */
    fun getUnionId(): Long {
        return timestamp + peerId
    }

    /**
     * Copies the persistent fields into the given target with id set to index and returns it; the
     * target's transient fields are left unchanged.
     */
    fun copy(index: Long, callDialogInfo: CallDialogInfo) : CallDialogInfo {
        callDialogInfo.speaker = speaker
        callDialogInfo.content = content
        callDialogInfo.speakerType = speakerType
        callDialogInfo.id = index
        callDialogInfo.timestamp = timestamp
        callDialogInfo.languageCode = languageCode
        return callDialogInfo
    }

    fun getSmoothText(): String {
        return content
    }

    /**
     * Turns the line into a video-scene line spoken by me; peerId -1 makes getUnionId one less
     * than timestamp.
     */
    fun modifyVideoScene() {
        speakerType = VIDEO_SIDE
        speaker = CallDialogInfo.ME
        peerId = -1
    }

    fun isOurSide(): Boolean {
        return speakerType == OUR_SIDE
    }

    companion object {
        const val VIDEO_SIDE: String = ""
        const val OUR_SIDE: String = "ourside"
        const val OTHER_SIDE: String = "otherside"
        const val THIRD_SIDE: String = "thirdside"

        const val ME: String = "me"
    }
}
