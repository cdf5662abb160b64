/*
 * Holds one spoken line of a call dialog: speaker, text, a side tag from the constants below, id,
 * time and language. The transient fields are not serialized, and unionId combines timestamp and
 * peerId.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary

import androidx.annotation.Keep

@Keep
class CallDialogInfo {
    var speaker: String = ""
    var content: String = ""
    var speakerType: String = "" //请参照下面的常量
    var id: Long = 0L
    var timestamp = 0L
    var languageCode = ""

    @Transient
    var peerId = 0

    @Transient
    var seqNumber = 0L

    @Transient
    var dataOffset = 0

    /**
     * Example: timestamp 1000 and peerId 2 give 1002.
     */
    val unionId: Long
        get() = this.timestamp + this.peerId

    /**
     * Writes into targetInfo and returns it; its transient fields stay as they were.
     */
    fun copy(newId: Long, targetInfo: CallDialogInfo): CallDialogInfo {
        targetInfo.apply {
            speaker = this@CallDialogInfo.speaker
            content = this@CallDialogInfo.content
            speakerType = this@CallDialogInfo.speakerType
            id = newId
            timestamp = this@CallDialogInfo.timestamp
            languageCode = this@CallDialogInfo.languageCode
        }
        return targetInfo
    }

    /**
     * 进入视频通话场景，修改状态为视频
     */
    fun modifyVideoScene() {
        // Setting peerId to -1 makes unionId timestamp minus one.
        speakerType = VIDEO_SIDE
        speaker = ME
        peerId = -1
    }

    val smoothText: String
        get() = content

    val isOurSide: Boolean
        get() = speakerType == OUR_SIDE

    companion object {
        @JvmField
        val ME = "me"

        @JvmField
        val OUR_SIDE = "ourSide"

        @JvmField
        val OTHER_SIDE = "otherSide"

        @JvmField
        val THIRD_SIDE = "thirdSide"

        @JvmField
        val VIDEO_SIDE = "videoSide"
    }
}
