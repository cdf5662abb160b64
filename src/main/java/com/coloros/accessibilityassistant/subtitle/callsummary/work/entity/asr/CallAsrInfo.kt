/*
 * Models one ASR result line and turns it into the forms the summary features consume. Raw fields
 * come from the engine. Local-only fields (scene, role name, summary source type, retry mode) are
 * set afterwards and steer how toCallDialogInfo and toSentence choose speaker name, speaker type
 * and text. Sentence splits a long result into parts whose times are offsets from the parent
 * timestamp. asyncDealWithSensitiveWord masks the listed word spans in chatWords with asterisks.
 * dataOffset counts 40 ms frames and is converted to and from milliseconds with FRAME_TIME_40MS.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordLrcData
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.note.FormatSaveNoteDataBean
import com.coloros.accessibilityassistant.subtitle.callsummary.work.SmoothedTextCache
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.callsummary.data.CallDialogInfo

import java.util.ArrayList

@Keep
class CallAsrInfo {
    companion object {
        const val TAG = "CallAsrInfo"

        /**
         * 处理默认扬声器信息
         *
         * @param globalScene       asr 模式
         * @param peerId            会话id
         * @param defaultSpeakerName 默认扬声器
         */
        fun resolveSpeaker(globalScene: Int, peerId: Int, defaultSpeakerName: String?): String {
            // Only scene 2 with a non-zero peer uses the supplied name, and null becomes empty;
            // any other scene, or peer 0, yields ME.
            return if (globalScene == 2 && peerId != 0) {
                defaultSpeakerName ?: ""
            } else {
                CallDialogInfo.ME
            }
        }

        /**
         * Scene 2 splits sides by peerId, with 0 as our side; any other scene gives an empty type.
         */
        fun resolveSpeakerType(globalScene: Int, peerId: Int): String {
            return if (globalScene == 2) {
                if (peerId == 0) {
                    CallDialogInfo.OUR_SIDE
                } else {
                    CallDialogInfo.OTHER_SIDE
                }
            } else {
                ""
            }
        }

        const val INTERMEDIATE = "INTERMEDIATE"
        const val FINAL = "FINAL"//流式结束

        const val FRAME_TIME_40MS = 40L //40ms 1帧

        /**
         * These are the values stored in localSupportSummaryType; any value other than 1, 2 or 3
         * takes the call branches in the converters.
         */
        const val ASR_SOURCE_TYPE_CALL = 0
        const val ASR_SOURCE_TYPE_RECORD = 1
        const val ASR_SOURCE_TYPE_THIRD_CALL = 2
        const val ASR_SOURCE_TYPE_VIDEO = 3
    }

    /**
     * Builds a string of count asterisks; a zero or negative count gives an empty string.
     */
    private fun getStarNum(count: Int): String {
        var result = ""
        for (i in 0 until count) {
            result += "*"
        }
        return result
    }

    /**
     * Records the text length first, then acts only when subtitles are available, checking each
     * listed span against chatWords in list order.
     */
    fun asyncDealWithSensitiveWord() {
        localFontCount = chatWords?.length ?: 0

        if(SubtitlePrefDb.isSubtitleAvailable()){
            wordsPosList?.forEachIndexed{index,word ->
                try {
                    // end is inclusive, hence +1: start 2, end 4 reads substring(2, 5), which is
                    // three characters.
                    val currentWord = chatWords?.substring(startIndex = word.start, endIndex = word.end + 1)
                    AppLog.debug(TAG,"word $currentWord")
                    // A mismatch leaves chatWords untouched; a match is replaced by the same
                    // number of asterisks, so the length and later spans' indexes stay valid.
                    if(currentWord == word.text){
                        chatWords = chatWords?.replaceRange(
                            startIndex = word.start,
                            endIndex = word.end + 1,
                            getStarNum(word.text.length)
                        )
                        AppLog.debug(TAG,"asyncDealWithSensitiveWord replace success")
                    }else{
                        AppLog.debug(TAG,"asyncDealWithSensitiveWord replace fail")
                    }
                }catch (e: Throwable){
                    // Index errors from an out-of-range span are caught and logged, and the
                    // remaining spans are still tried.
                    AppLog.error(TAG,"asyncDealWithSensitiveWord error:${e.message}")
                }


            }
        }

    }

    var callId: String = ""

    var asrMsgId: String = ""

    var peerId: Int = 0
    var msgType: String = INTERMEDIATE
    var chatWords: String? = ""
    var seqNumber: Long = 0 // 序列号, 通话回调为0，从0到N
    var timestamp: Long = 0 // 该条句子在音频中的起始时间（相对于音频开头，该开始和结束时间均向外取整，同识别引擎保持一致）
    var dataOffset: Int = 0 //音频数据的帧数
    var isNewData: Boolean = true //是否是新数据 非verbose

    var wordsPosList : List<AsrWord>? = ArrayList()

    var segmentId: Int = 0 //用于描述该片段的ID

    var action: String = "audio" //输入数据类型，audio表示音频数据，image表示图片数据

    var sessionId: String = "" //识别引擎会话标识 一次完整的常规识别过程  一次断句标识

    var sentences : List<Sentence>? = ArrayList()

    var languageCode:String? = ""

    /**
     *拓展属性，用于标识本地录音的为你功能
     */
    @Transient
    var localGlobalScene: Int = 2 // 场景：0表示未设置，1表示普通对讲，2表示既有对讲也有通话;

    @Transient
    var localRoleName: String = "" // 角色名称, 格式 "姓名-序列号"

    @Transient
    var localSupportSummaryType: Int = ASR_SOURCE_TYPE_CALL //支持的摘要模版 0 通话录音 1 录音片段 总结 2三方通话实时字幕 3录屏视频 录音片段 总结

    /**
     * The JVM transient modifier on the backing field keeps this value out of serializers that
     * skip transient fields. Masking never changes the text length, so the count still matches
     * chatWords afterwards.
     */
    @Transient
    var localFontCount: Int = 0 // 字体长度，用于排版使用

    /**
     * Makes toSentence skip the smoothed-text lookup and, for call-type sources, makes
     * toCallDialogInfo name the other side with localRoleName.
     */
    @Transient
    var isRetryMode: Boolean = false // 是否是重试模式

    @Transient
    var localRecordSentence: RecordLrcData.RecordSentence? = null // 本地录音的原句

    @Keep
    class Sentence {

        /**
         * The Text.
         */
        var text: String = ""
        /**
         * The Start offset.
         */
        var startOffset: Long = 0
        /**
         * The End offset.
         */
        var endOffset: Long = 0
        var wordsPosList:List<AsrWord>? = ArrayList()

        fun toCallAsrInfo(info: CallAsrInfo) {
            info.apply {
                chatWords = text
                // Adds to the parent timestamp already on info, so the part's start becomes
                // absolute.
                timestamp += startOffset
                // Frames are counted inclusively with truncating division: offsets 1000 to 1500
                // give 500 / 40 = 12, plus 1, so 13.
                dataOffset = ((endOffset - startOffset) / FRAME_TIME_40MS).toInt() + 1
                wordsPosList = this@Sentence.wordsPosList

            }
        }
    }

    /**
     * Copies only the listed fields; segmentId, sessionId, sentences, summary type, scene and
     * retry flag keep their defaults, and wordsPosList refers to the same list object.
     */
    fun clone() : CallAsrInfo {
        val callAsrInfo = CallAsrInfo()
        callAsrInfo.callId = this.callId
        callAsrInfo.peerId = this.peerId
        callAsrInfo.msgType = this.msgType
        callAsrInfo.chatWords = this.chatWords
        callAsrInfo.seqNumber = this.seqNumber
        callAsrInfo.timestamp = this.timestamp
        callAsrInfo.dataOffset = this.dataOffset
        callAsrInfo.wordsPosList = this.wordsPosList
        callAsrInfo.languageCode = this.languageCode
        callAsrInfo.localRoleName = this.localRoleName
        return callAsrInfo
    }


    /**
     * Sum of timestamp and peerId, e.g. 5000 and 1 give 5001; toSentence uses it as the
     * smoothed-text cache key.
     */
    fun getUnionId() = timestamp + peerId
    fun isSentenceEnd() = FINAL == msgType
    /**
     * Record and video sources map to ME with fixed side types, and third-party calls use the
     * scene-based helpers. Every other type treats peer 0 as ME and our side. A non-zero peer is
     * the other side, named by localRoleName in retry mode or by defaultSpeakerName otherwise.
     */
    fun toCallDialogInfo(callDialogInfo: CallDialogInfo, defaultSpeakerName: String?) {
        val dialogSpeakerName =
            when (localSupportSummaryType) {
                ASR_SOURCE_TYPE_RECORD ->{
                    CallDialogInfo.ME
                }
                ASR_SOURCE_TYPE_THIRD_CALL -> {
                    resolveSpeaker(
                        localGlobalScene,
                        peerId,
                        defaultSpeakerName
                    )
                }
                ASR_SOURCE_TYPE_VIDEO -> CallDialogInfo.ME
                else -> {
                    if (isRetryMode) {
                        if (peerId == 0) {
                            // 本方
                            CallDialogInfo.ME
                        } else {
                            // 对方
                            localRoleName
                        }
                    } else {
                        if (peerId == 0) {
                            // 本方
                            CallDialogInfo.ME
                        } else {
                            // 对方
                            defaultSpeakerName ?: ""
                        }
                    }
                }
            }

        val speakerType =
            when (localSupportSummaryType) {
                ASR_SOURCE_TYPE_RECORD -> CallDialogInfo.THIRD_SIDE
                ASR_SOURCE_TYPE_THIRD_CALL -> {
                    resolveSpeakerType(localGlobalScene, peerId)
                }
                ASR_SOURCE_TYPE_VIDEO -> CallDialogInfo.VIDEO_SIDE
                else -> {
                    if (peerId == 0) {
                        CallDialogInfo.OUR_SIDE
                    } else {
                        CallDialogInfo.OTHER_SIDE
                    }
                }
            }
        callDialogInfo.apply {
            // Dialog id is seqNumber plus peerId, e.g. sequence 7 and peer 1 give 8.
            id = this@CallAsrInfo.seqNumber + this@CallAsrInfo.peerId
            speaker = dialogSpeakerName
            this.peerId = this@CallAsrInfo.peerId
            this.seqNumber = this@CallAsrInfo.seqNumber
            this.speakerType = speakerType
            timestamp = this@CallAsrInfo.timestamp
            dataOffset = this@CallAsrInfo.dataOffset
            content = this@CallAsrInfo.chatWords ?: ""
            languageCode = this@CallAsrInfo.languageCode ?: ""
        }
    }
    /**
     * The end time converts frames back to milliseconds, e.g. timestamp 3000 with 13 frames gives
     * 3000 + 520 = 3520.
     */
    fun toSentence(sentence: FormatSaveNoteDataBean.Sentence,defaultSpeakerName: String?){
        sentence.apply {
            if (isRetryMode) {
                k = peerId
                n = localRoleName
                s = timestamp
                e = timestamp + (dataOffset * FRAME_TIME_40MS)
                c = chatWords ?: ""
                lan = languageCode
            } else {
                // Record and video lines are written exactly as in retry mode, with localRoleName
                // as the name.
                if(localSupportSummaryType== ASR_SOURCE_TYPE_RECORD
                    || localSupportSummaryType== ASR_SOURCE_TYPE_VIDEO
                    ){
                    k = peerId
                    n = localRoleName
                    s = timestamp
                    e = timestamp + (dataOffset * FRAME_TIME_40MS)
                    c = chatWords ?: ""
                    lan = languageCode
                }else{
                    k = peerId
                    // Our side (peer 0) gets an empty name here rather than ME.
                    n = if (peerId == 0) "" else defaultSpeakerName ?: ""
                    s = timestamp
                    e = timestamp + (dataOffset * FRAME_TIME_40MS)
                    // When present, cached smoothed text keyed by getUnionId as a string takes
                    // priority over the raw chatWords.
                    val smoothedText = SmoothedTextCache.getSmoothedText(getUnionId().toString())
                    c = smoothedText?: (chatWords ?: "")
                    lan = languageCode
                }

            }

        }
    }
}
