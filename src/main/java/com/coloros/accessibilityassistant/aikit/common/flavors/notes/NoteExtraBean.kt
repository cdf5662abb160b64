/*
 * Holds extra note metadata as one flat object that Gson reads from and writes to JSON, with each
 * property tied to a fixed JSON key.
 */
package com.coloros.accessibilityassistant.aikit.common.flavors.notes

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class NoteExtraBean(
    @SerializedName("speech_type")
    var speechType: Int? = null,
    @SerializedName("voice_file")
    var voiceFile: String? = null, //录音路径
    @SerializedName("speech_log_id")
    var speechLogId: String? = null,
    @SerializedName("contact_cover")
    var contactCover: String? = null,
    @SerializedName("contact_number")
    var contactNumber: String? = null,
    @SerializedName("contact_name")
    var contactName: String? = null,
    @SerializedName("speech_start_time")
    var speechStartTime: String? = null,
    @SerializedName("speech_abnormal_status")
    var speechAbnormalStatus: String? = null,
    @SerializedName("audio_extra")
    var audioExtra: String? = null,
    @SerializedName("app_extra")
    var appExtra: String? = null,
    @SerializedName("voice_lrc_file")
    var voiceLrcFile: String? = null,
    @SerializedName("speech_count")
    var speechCount: Int? = null,
    @SerializedName("speech_short")
    var speechShort: Boolean? = null,
    @SerializedName("lrc_status")
    var lrcStatus: Int? = null,
    @SerializedName("entity_status")
    var entityStatus: Int? = null,
    @SerializedName("entity_combination_status")
    var entityCombinationStatus: Int? = null,
    @SerializedName("entity")
    var entity: String? = null,
    @SerializedName("entityCombination")
    var entityCombination: String? = null,
    @SerializedName("summaryResultText")
    var summaryResultText: String? = null,
    @SerializedName("model_type")
    var modelType: String? = null,
    @SerializedName("asrUUId")
    var asrUUId: String? = null,
    @SerializedName("doc_file")
    var docFile: String? = null,//文档路径
    @SerializedName("doc_file_name")
    var docFileName: String? = null //文档名称
)
