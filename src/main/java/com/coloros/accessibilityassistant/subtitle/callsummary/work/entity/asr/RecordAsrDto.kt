/*
 * Turns a call-recording speech-recognition response into CallAsrInfo rows. RecordAsrDto holds a
 * status code and an optional RecordAsrData. Each item in that data's two sentence lists goes
 * through RecordAsrSentence.toCallAsrInfo, which fills a fresh CallAsrInfo stamped with the given
 * call ID. getAllData builds one list from originalText and one from sentences, and uses the
 * originalText list for both when sentences yields nothing.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.VersionUtils

import java.util.ArrayList
import java.util.Locale


/**
 * 通话录音ASR数据DTO类
 * 用于解析通话录音ASR返回的数据
 */
@Keep
class RecordAsrDto {
    var code: Int = 0
    var data: RecordAsrData? = null
    var message: String? = ""

    companion object {
        private const val TAG = "RecordAsrDto"
    }

    /**
     * Only a code of 0 counts as success; data is not checked, so a successful response may still
     * carry null data.
     */
    fun isSuccess(): Boolean {
        return code == 0
    }

    /**
     * 将ASR数据转换为CallAsrInfo列表
     * @param callId 通话记录ID
     * @return 第一个列表：originalText 转换结果；第二个列表：sentences 转换结果，sentences 为空时与第一个列表相同
     */
    fun getAllData(callId: String):
    Pair<ArrayList<CallAsrInfo>, ArrayList<CallAsrInfo>> {

        val chatList = ArrayList<CallAsrInfo>()
        val chatNormalList = ArrayList<CallAsrInfo>()

        // With null data both lists stay empty, and the same empty list is returned in both slots.
        data?.let { data ->

            // 解析语音文本数据 sentences
            for (recordAsrSentence in data.sentences) {
                AppLog.d(
                    TAG, "parseRetryAsrData() sentence peerId is " + recordAsrSentence.peerId
                        + " type is " + recordAsrSentence.msgType + " content is "
                        + recordAsrSentence.text
                )
                // Only FINAL entries are kept here, but unlike originalText below, entries with
                // empty or null text are not dropped.
                if (recordAsrSentence.msgType == CallAsrInfo.FINAL) {
                    val callAsrInfo = CallAsrInfo()
                    callAsrInfo.callId = callId
                    recordAsrSentence.toCallAsrInfo(callAsrInfo)
                    AppLog.d(
                        TAG,"parseRetryAsrData()" +
                                " sentence type is ${callAsrInfo.msgType} content is ${callAsrInfo.chatWords}"
                    )
                    val roleType = callAsrInfo.peerId
                    callAsrInfo.localRoleName = ""
                    chatNormalList.add(callAsrInfo)
                }
            }

            // 解析原文数据 originalText，只保留非空的最终结果
            data.originalText.filter { it.msgType == CallAsrInfo.FINAL && it.text.isNullOrEmpty().not() }.let {
                for (recordAsrSentence in it) {
                    val callAsrInfo = CallAsrInfo()
                    callAsrInfo.callId = callId
                    recordAsrSentence.toCallAsrInfo(callAsrInfo)
                    callAsrInfo.localRoleName = ""
                    chatList.add(callAsrInfo)
                }
            }

        }
        // With no FINAL sentence, the originalText list fills both slots, so both pair members are
        // one list object and a change through either shows in both.
        if (chatNormalList.isEmpty()) {
            AppLog.d(TAG, "has asrText")
            return Pair(chatList, chatList)
        } else {
            AppLog.d(TAG, "has originText")
            return Pair(chatList, chatNormalList)
        }
    }

    @Keep
    class RecordAsrData {
        var sentences: List<RecordAsrSentence> = ArrayList()
        var originalText: List<RecordAsrSentence> = ArrayList()
    }

    @Keep
    class RecordAsrSentence {
        var roleId: String? = null
        var msgType: String = CallAsrInfo.FINAL
        var peerId: String? = ""
        var text: String? = ""
        var startOffset: Long = 0
        var endOffset: Long = 0
        /**
         * Fills callAsrInfo in place. peerId is parsed as an Int, so "2" gives 2, while null, ""
         * or "a" give -1. For the frame count, with a divisor of 40, offsets 1000 and 1100 give
         * 100 / 40 = 2 by integer division, plus 1, so 3; equal offsets give 1.
         */
        fun toCallAsrInfo(callAsrInfo: CallAsrInfo){
            callAsrInfo.msgType = msgType
            callAsrInfo.peerId =  peerId?.toIntOrNull() ?: -1
            callAsrInfo.chatWords = text
            callAsrInfo.seqNumber = startOffset // 开始时间
            callAsrInfo.chatWords = text
            callAsrInfo.timestamp = startOffset
            callAsrInfo.dataOffset = ((endOffset - startOffset) / CallAsrInfo.FRAME_TIME_40MS).toInt() + 1

            // The device locale language, such as "en", is used only when no language code is set
            // yet and VersionUtils.isFeatureDisabled() returns true.
            if (callAsrInfo.languageCode.isNullOrEmpty() && VersionUtils.isFeatureDisabled()){
                val language = Locale.getDefault().language
                AppLog.d(CallAsrDto.TAG, "languageCode is null, and use system language")
                callAsrInfo.languageCode = language
            }
        }
    }
}
