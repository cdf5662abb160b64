/*
 * Converts between the SDK's summary models and the JSON strings used on the local summary path,
 * creating a new Gson instance for each conversion. Outgoing requests go through
 * getSpeechRequestType, transformSummaryRequest or transformEntityRequest, which pick a summary
 * type and serialize the dialogs or the entity text. Each incoming streamed chunk enters
 * transformSummaryCallbackStream, which classifies it as an in-progress message or a finish and
 * passes the remapped JSON to the callback. The public extension functions map raw schedule,
 * contact, extend and semantic-frame beans to entity models and turn empty strings into null. The
 * object keeps no state beyond its log tag.
 */
package com.oplus.unified.summary.sdk.local.transform

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.oplus.unified.summary.sdk.callback.ISummaryCallback
import com.oplus.unified.summary.sdk.common.Constants
import com.oplus.unified.summary.sdk.local.CallSummaryRequest
import com.oplus.unified.summary.sdk.local.LocalEntityRequest
import com.oplus.unified.summary.sdk.local.LocalSummaryType
import com.oplus.unified.summary.sdk.local.bean.LocalMessageFinishResult
import com.oplus.unified.summary.sdk.local.bean.LocalMessageResult
import com.oplus.unified.summary.sdk.local.bean.RawContact
import com.oplus.unified.summary.sdk.local.bean.RawEntityCombination
import com.oplus.unified.summary.sdk.local.bean.RawExtend
import com.oplus.unified.summary.sdk.local.bean.RawSchedule
import com.oplus.unified.summary.sdk.local.bean.RawSemanticFrames
import com.oplus.unified.summary.sdk.model.MessageFinishResponse
import com.oplus.unified.summary.sdk.model.MessageResponse
import com.oplus.unified.summary.sdk.process.ContactEntity
import com.oplus.unified.summary.sdk.process.DateEntity
import com.oplus.unified.summary.sdk.process.Entity
import com.oplus.unified.summary.sdk.process.EntityCombination
import com.oplus.unified.summary.sdk.process.EntityCompositionData
import com.oplus.unified.summary.sdk.process.EntityCompositionRequest
import com.oplus.unified.summary.sdk.process.ExtendInfo
import com.oplus.unified.summary.sdk.process.ScheduleEntity
import com.oplus.unified.summary.sdk.process.SemanticFrames
import com.oplus.unified.summary.sdk.speech.SpeechSummaryRequest
import com.oplus.unified.summary.sdk.utils.AILogHelper

object Transformer {
    private const val TAG = "Transformer"

    /**
     * Recording, phone and video groups each map to their own summary type. Every other group
     * value, including unrecognized ones, falls through to the three-party type.
     */
    fun getSpeechRequestType(request: SpeechSummaryRequest): Int {
        return when (request.businessGroup) {
            Constants.BusinessGroup.BUSINESS_GROUP_RECORDING -> LocalSummaryType.TYPE_SUMMARY_RECORD
            Constants.BusinessGroup.BUSINESS_GROUP_PHONE -> LocalSummaryType.TYPE_SUMMARY_CALL
            Constants.BusinessGroup.BUSINESS_GROUP_VIDEO -> LocalSummaryType.TYPE_SUMMARY_VIDEO
            else -> LocalSummaryType.TYPE_SUMMARY_THREE_PARTY
        }
    }

    fun transformEntityRequest(entityRequest: EntityCompositionRequest): String {
        // Contents are joined with no separator. Null contents give an empty string, and the
        // time stamp is always sent empty.
        val requestContent = entityRequest.contents?.joinToString(separator = "") {
            it.content
        } ?: ""
        val localEntityRequest = LocalEntityRequest(
            summary = requestContent,
            timeStamp = "",
            recordId = entityRequest.sessionId
        )
        return Gson().toJson(localEntityRequest)
    }

    /**
     * Builds a CallSummaryRequest keyed by sessionId. Only the recording, phone and video groups
     * fill the dialog array. Any other group leaves it unset, so the JSON carries just callId and
     * startId.
     */
    fun transformSummaryRequest(request: SpeechSummaryRequest): String {
        val callSummaryRequest = CallSummaryRequest().apply {
            callId = request.sessionId
            // Starts at the dialog count, or at 1 when dialogs is null. The phone/video branch may
            // lower it below.
            startId = request.dialogs?.size ?: 1
        }
        val dialogs = mutableListOf<CallSummaryRequest.Dialog>()
        when (request.businessGroup) {
            Constants.BusinessGroup.BUSINESS_GROUP_RECORDING -> {
                dialogs.add(CallSummaryRequest.Dialog().apply {
                    id = 1
                    content = request.content ?: ""
                })
                // Recording sends one dialog built from the whole content, so its id and startId are
                // both 1 whatever the dialog count was.
                callSummaryRequest.startId = 1
                callSummaryRequest.dialog = dialogs.toTypedArray()
            }

            Constants.BusinessGroup.BUSINESS_GROUP_PHONE, Constants.BusinessGroup.BUSINESS_GROUP_VIDEO -> {
                // Each dialog becomes one entry whose speaker is the request's otherName, or empty
                // when that is null. startId ends as the smaller of the starting count and the
                // lowest dialog id. For example, ids 3, 4 and 5 give a count of 3 and a minimum of
                // 3, so startId is 3.
                request.dialogs?.forEach {
                    dialogs.add(CallSummaryRequest.Dialog().apply {
                        id = it.id
                        content = it.content
                        timestamp = it.timestamp.toString()
                        speakerType = it.speakerType
                        speaker = request.otherName ?: ""
                    })
                    if (callSummaryRequest.startId > it.id) {
                        callSummaryRequest.startId = it.id
                    }
                }
                callSummaryRequest.dialog = dialogs.toTypedArray()
            }
        }
        return Gson().toJson(callSummaryRequest)
    }

    /**
     * Handles one streamed chunk: it strips a leading "data:" prefix, parses the rest as a JSON
     * object and routes it by its keys. "code" is checked first, so a chunk that carries both
     * "code" and "choices" is treated as the finish and reported through onFinished. A chunk with
     * only "choices" goes to onDataAvailable, and any other object is forwarded unchanged as data.
     */
    fun transformSummaryCallbackStream(
        sessionId: String,
        stream: String,
        callback: ISummaryCallback
    ) {
        try {
            val data = stream.removePrefix("data:")
            val jsonObject = JsonParser.parseString(data).asJsonObject
            when {
                jsonObject.has("code") -> {
                    AILogHelper.i(TAG, "[transformSummaryCallbackStream] type=messageFinish")
                    val messageFinish =
                        Gson().fromJson(data, LocalMessageFinishResult::class.java)
                    val resultStr = transformFinishResult(messageFinish)
                    AILogHelper.i(TAG, "[transformSummaryCallbackStream] messageResultStr=$resultStr")
                    callback.onFinished(sessionId, resultStr, null)
                }

                jsonObject.has("choices") -> {
                    AILogHelper.i(TAG, "[transformSummaryCallbackStream] type=message")
                    val messageResult = Gson().fromJson(data, LocalMessageResult::class.java)
                    val resultStr = transformMessageResult(messageResult)
                    AILogHelper.i(TAG, "[transformSummaryCallbackStream] messageResultStr=$resultStr")
                    callback.onDataAvailable(sessionId, resultStr, null)
                }

                else -> {
                    AILogHelper.e(TAG, "[transformSummaryCallbackStream] Unknown JSON format")
                    callback.onDataAvailable(sessionId, data, null)
                }
            }
        } catch (e: Exception) {
            // Any parse or mapping failure, including a chunk that is not a JSON object, is only
            // logged, and the callback gets no call for that chunk.
            AILogHelper.e(TAG, "[transformSummaryCallbackStream] e=${e.message}")
        }
    }

    /**
     * Keeps only each choice's delta content and index. The remaining response fields are sent as
     * null.
     */
    private fun transformMessageResult(result: LocalMessageResult): String {
        val response = MessageResponse(
            result.choices.map { item ->
                MessageResponse.Choice(
                    MessageResponse.Choice.Delta(item.delta.content),
                    null,
                    item.index
                )
            },
            null,
            null,
            null
        )
        return Gson().toJson(response)
    }

    /**
     * The finish time is the local clock at conversion, not a value taken from the result. The
     * extend data is always fixed to an empty string with the rich_article tag.
     */
    private fun transformFinishResult(result: LocalMessageFinishResult): String {
        // An error finish carries only code and message. Gson leaves the other fields null, so
        // they are passed on empty.
        val response = MessageFinishResponse(
            result.finishReason.orEmpty().toFinishReasonCode(),
            result.summaryEntities.orEmpty().map { it.toSummaryEntity() },
            result.lastSummary.orEmpty(),
            System.currentTimeMillis().toString(),
            result.code,
            result.message,
            result.callId.orEmpty(),
            MessageFinishResponse.ResponseData(
                MessageFinishResponse.ResponseData.ExtendData("", "rich_article")
            )
        )
        return Gson().toJson(response)
    }

    /**
     * Unknown or empty reasons map to 0, so a null finishReason, which orEmpty turns into "",
     * yields 0.
     */
    private fun String.toFinishReasonCode(): Int {
        return when (this) {
            "stop" -> 1
            "length" -> 2
            "content_filter" -> 3
            else -> 0
        }
    }

    /**
     * A timestamp that does not parse as a Long becomes null instead of throwing. The type
     * "phone_number" is replaced by a fixed label string, and every other type passes through
     * unchanged.
     */
    private fun LocalMessageFinishResult.SummaryEntity.toSummaryEntity(): MessageFinishResponse.SummaryEntity {
        return MessageFinishResponse.SummaryEntity(
            name = name,
            turnId = turnId,
            indexStart = indexStart,
            indexEnd = indexEnd,
            timestamp = timestamp.toLongOrNull(),
            type = if (type == "phone_number") "电话号码" else type,
            summaryIndex = summaryIndex
        )
    }

    /**
     * Empty strings become null so that absent fields are not sent as empty values. A null extend
     * stays null.
     */
    fun RawSchedule.toScheduleEntity(): ScheduleEntity {
        return ScheduleEntity(
            time = time.takeIf { it.isNotEmpty() },
            event = event.takeIf { it.isNotEmpty() },
            location = location.takeIf { it.isNotEmpty() },
            extend = extend?.toExtendInfo(),
        )
    }

    /**
     * Applies the same empty-to-null rule as schedules to every contact field.
     */
    fun RawContact.toContactEntity(): ContactEntity {
        return ContactEntity(
            name = name.takeIf { it.isNotEmpty() },
            phone = phone.takeIf { it.isNotEmpty() },
            company = company.takeIf { it.isNotEmpty() },
            position = position.takeIf { it.isNotEmpty() }
        )
    }

    /**
     * The third ExtendInfo argument is always null here, and an empty query becomes null.
     */
    fun RawExtend.toExtendInfo(): ExtendInfo {
        return ExtendInfo(
            query.takeIf { it.isNotEmpty() },
            semanticFrames?.toSemanticFrames(),
            null
        )
    }

    /**
     * Each raw entity yields one Entity that holds only its date. An entity without a date still
     * produces an Entity whose date is null. The date's byte and character offsets and lengths are
     * widened to Double.
     */
    fun RawSemanticFrames.toSemanticFrames(): SemanticFrames {
        return SemanticFrames(
            entities = entities?.map { rawEntity ->
                Entity(
                    date = rawEntity.date?.let { date ->
                        DateEntity(
                            byteLength = date.byte_length.toDouble(),
                            byteOffset = date.byte_offset.toDouble(),
                            length = date.length.toDouble(),
                            offset = date.offset.toDouble(),
                            timex = date.timex,
                            type = date.type,
                            value = date.value,
                            valueOri = date.valueOri,
                        )
                    }
                )
            },
            query = query.takeIf { it.isNotEmpty() }
        )
    }

    /**
     * Contacts and schedules are converted element by element, keeping their order.
     */
    fun RawEntityCombination.toEntityCombination(): EntityCombination {
        return EntityCombination(contact.map { it.toContactEntity() },
            schedule.map { it.toScheduleEntity() })
    }


    /**
     * Passes only entityCombination when building EntityCompositionData.
     */
    fun RawEntityCombination.toEntityCompositionData(): EntityCompositionData {
        return EntityCompositionData(
            entityCombination = this.toEntityCombination(),
        )
    }

}
