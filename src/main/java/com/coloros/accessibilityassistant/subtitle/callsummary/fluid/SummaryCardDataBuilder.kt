/*
 * Produces the key/value payload for call-summary capsule and widget cards by writing into a
 * caller's JSONObject through extension functions, and maps integer card statuses to icons, click
 * deeplinks, buttons, titles and timed controller events. A caller builds one object by calling
 * several put* helpers in turn. Later helpers overwrite keys set by earlier ones:
 * putServiceAndCallId and putSceneDeeplink both write "call_id", and putLoopState rewrites
 * "isLoop" and "left_logo_lottie_show". Deeplink helpers read per-call parameter maps keyed by
 * telCallId, which other code fills through the exposed getters. Icon choice and the progress flag
 * both depend on isProgressShown, so a ConfigHub change alters both.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ConfigHub
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import org.json.JSONObject

/**
 * Builds the JSON payload for summary (callsummary) capsule and widget cards.
 */
object SummaryCardDataBuilder {

    @JvmStatic
    fun JSONObject.putAdditionalInfo(message: String) {
        put("additional_info", message)
    }

    @JvmStatic
    fun JSONObject.putTextContent(msgTitle: String) {
        put("text_content", msgTitle)
    }

    /**
     * Statuses 4, 9 and 10 loop, and their value is clamped to the total: current 120 and total
     * 100 give 100, or 0 when progress is hidden. Every other status writes value 0 and both flags
     * false. The return value tells the caller whether the bar is visible.
     */
    @JvmStatic
    fun JSONObject.putProgress(
        cardStatus: Int,
        currentTime: Int, totalTime: Int
    ): Boolean {
        if (cardStatus == 4 || cardStatus == 9 || cardStatus == 10) {
            put("isLoop", true)
            val show = isProgressShown()
            put("progress_show", show)
            put(
                "progress_value",
                if (show) minOf(currentTime, totalTime) else 0
            )
            return show
        }
        put("progress_value", 0)
        put("isLoop", false)
        put("progress_show", false)
        return false
    }

    /**
     * Uses the capsule icon variants. "left_logo_lottie_show" is false only when the resolved
     * asset is one of the four save success or fail files, and only then is "left_logo_lottie"
     * written. For example, status 5 on a call card whose summaryStatus is a save-to-note resource
     * resolves to a PNG, so the flag stays true and no logo path is set. The right logo is always
     * shown; call cards also get a right-side lottie and other cards only an SVG.
     */
    @JvmStatic
    fun JSONObject.putCapsuleAndLeftLogo(
        cardType: Int, title: String,
        summaryStatus: Int, isCallCard: Boolean = true
    ) {
        val lottie = getStatusIconRes(
            cardType, isSaveToNoteStatus(summaryStatus), true, isCallCard
        )

        val showStaticIcon = lottie == "assets/lottie/save_success.json"
            || lottie == "assets/lottie/capsule_save_success.json"
            || lottie == "assets/lottie/save_fail.json"
            || lottie == "assets/lottie/capsule_save_fail.json"
        put("left_logo_lottie_show", !showStaticIcon)
        if (showStaticIcon) {
            put("left_logo_lottie", lottie)
        }

        // Capsule右侧区域Logo设置
        if (isCallCard) {
            put("capsule_right_logo", "assets/images/capsule_summary_icon.png")
            put("capsule_right_lottie", "assets/lottie/capsule_summaring.json")
        } else {
            // 灵动岛录音使用 SVG
            put("capsule_right_logo", "assets/images/capsule_sound_recorder_icon.svg")
        }
        put("right_logo_show", true)
    }

    /**
     * The colors are ARGB strings: fully transparent white or opaque black, chosen by the shared
     * card manager's setting.
     */
    @JvmStatic
    fun JSONObject.putCardBgColor() {
        if (SubtitleCardManager.instance.isUseTransparentBgColor()) {
            put("card_bg_color", "#00FFFFFF")
        } else {
            put("card_bg_color", "#FF000000")
        }
    }

    /**
     * Android's org.json removes a key that is put with a null value, so a null telCallId leaves
     * no "call_id" entry.
     */
    @JvmStatic
    fun JSONObject.putServiceAndCallId(serviceId: String, telCallId: String?) {
        put("service_id", serviceId)
        put("call_id", telCallId)
    }

    /**
     * Chooses the click target by state: 4 and 9 open the scene panel, 5 opens the note deeplink,
     * and 7, 8 and 13 open the note link on RealMe and the scene panel elsewhere. 11 and 12 open
     * the recording file. Any other state removes "click_type", because a null put drops the key,
     * and sets an empty URI.
     */
    @JvmStatic
    fun JSONObject.putClickAction(
        state: Int, cardType: Int,
        telCallId: String, sceneType: Int?
    ) {
        when (state) {
            4, 9 -> {
                putSceneDeeplink(telCallId, sceneNameFor(sceneType))
            }

            5 -> {
                putVoipDeeplink(telCallId)
            }

            7, 8, 13 -> {
                if (VersionUtils.isRealMe()) {
                    putVoipDeeplink(telCallId)
                } else {
                    putSceneDeeplink(telCallId, sceneNameFor(sceneType))
                }

            }

            11, 12 -> {
                putFileDeeplink(telCallId)
            }

            else -> {
                put("click_type", null as String?)
                put("click_uri", "")
            }
        }
    }

    /**
     * A null or unlisted scene type falls back to "smartaudio", the same as types 1 and 6. Type 0
     * maps to "call", and types 2 to 5 and 7 map to "thirdcall".
     */
    @JvmStatic
    fun sceneNameFor(sceneType: Int?): String = when (sceneType) {
        0 -> {
            "call"
        }
        6, 1 -> {
            "smartaudio"
        }
        7, 2, 3, 4, 5 -> {
            "thirdcall"
        }
        else -> "smartaudio"
    }

    /**
     * Sends no event when controller is null. Statuses 5, 6, 11 and 12 close the card at once, and
     * 8 ends with a delay of 2000 ms on RealMe or 5000 ms elsewhere. 13 uses the same delay unless
     * fromRepeatState is set, in which case it passes -1. Every other status only clears the
     * controller's pending messages.
     */
    @JvmStatic
    fun autoChangeFluidStatus(
        cardStatus: Int, controller: CallUiStatus? = null,
        fromRepeatState: Boolean = false
    ) {
        AppLog.warn("SummaryCardDataBuilder", "fluidStatusAutoChange status:$cardStatus")
        val delay: Long = if (VersionUtils.isRealMe()) {
            2000
        } else {
            5000
        }
        when (cardStatus) {
            5, 6, 11, 12 -> {
                controller?.sendCloseCardEvent()
                return
            }

            8 -> {
                controller?.sendSaveEndEventHasVoice(delay)
                return
            }

            13 -> {
                val delayMs: Long = if (fromRepeatState) -1L else delay
                controller?.sendSaveEndEvent(delayMs)
                return
            }
            else -> {
                controller?.removePendingMessages()
                return
            }
        }
    }

    @JvmStatic
    fun JSONObject.putWidgetBgColor() {
        if (SubtitleCardManager.instance.isUseTransparentBgColor()) {
            put("widget_bg_color", "#00FFFFFF")
        } else {
            put("widget_bg_color", "#FF000000")
        }
    }

    /**
     * Uses the non-capsule icon variants, so only the plain save success or fail files switch
     * "status_lottie_show" on. Call cards in status 4 or 9 show the progress image and hide the
     * note image. A call card in status 5 with a save-to-note summaryStatus then overrides the
     * lottie flags to show the saved-to-note image. Only call cards get the card-manager
     * background color.
     */
    @JvmStatic
    fun JSONObject.putStatusIcon(
        cardStatus: Int,
        summaryStatus: Int,
        isCallCard: Boolean = true
    ) {
        val icon = getStatusIconRes(
            cardStatus, isSaveToNoteStatus(summaryStatus), false, isCallCard
        )

        val isCompleteAnim = icon == "assets/lottie/save_success.json"
            || icon == "assets/lottie/capsule_save_success.json"
            || icon == "assets/lottie/save_fail.json"
            || icon == "assets/lottie/capsule_save_fail.json"
        put("status_lottie_show", isCompleteAnim)
        put("status_lottie", if (isCompleteAnim) icon else "")

        val showProgressImage =
            isCallCard && (cardStatus == 4 || cardStatus == 9)
        put("progress_image_show", showProgressImage)

        if (showProgressImage) {
            put("progress_logo", "assets/images/summary_icon_on_2.png")
            put("note_image_show", false)
        }

        // 显示已保存到便签的UI
        if (isCallCard && cardStatus == 5
            && isSaveToNoteStatus(summaryStatus)
        ) {
            put("status_lottie_show", false)
            put("status_lottie", "")
            put("note_image_show", true)
            put("progress_logo", "assets/images/summary_success_save_note.png")
        }

        if (isCallCard) {
            put("widgetcolor", "#47FFFFFF")
            putWidgetBgColor()
        } else {
            put("widgetcolor", "#04c21e")
        }
        val isLottie = icon.endsWith(".json")
        AppLog.debug("SummaryCardDataBuilder", "controlStatusIcon $isLottie, icon = $icon")
    }

    /**
     * Picks the status icon asset for the given card status; [isCapsule] selects the capsule variants.
     */
    @JvmStatic
    fun getStatusIconRes(
        cardStatus: Int,
        isSuccessEnd: Boolean,
        isCapsule: Boolean,
        isCallCard: Boolean = false
    ): String {
        AppLog.debug(
            "SummaryCardDataBuilder",
            "getStatusIconRes: cardStatus = $cardStatus, isSuccessEnd = $isSuccessEnd"
        )
        val success = if (isCapsule) "assets/lottie/capsule_save_success.json" else "assets/lottie/save_success.json"
        val fail = if (isCapsule) "assets/lottie/capsule_save_fail.json" else "assets/lottie/save_fail.json"
        return when (cardStatus) {
            4, 9 -> if (isProgressShown()) "assets/lottie/process.json" else "assets/lottie/summaring.json"
            5 -> when {
                isCallCard && isSuccessEnd -> "assets/images/summary_success_save_note.png"
                isSuccessEnd -> success
                else -> fail
            }
            6, 7, 8, 12 -> fail
            10 -> "assets/lottie/saving.json"
            else -> success
        }
    }

    /**
     * Sets the left logo flag and the loop flag to the same value, overwriting whatever
     * putProgress or putCapsuleAndLeftLogo wrote before.
     */
    @JvmStatic
    fun JSONObject.putLoopState(isLoop: Boolean) {
        put("left_logo_lottie_show", isLoop)
        put("isLoop", isLoop)
    }

    /**
     * Keyed by telCallId. A present but empty map suppresses the deeplink, while a missing entry
     * still lets the deeplink be written.
     */
    private val voipParamsMap = mutableMapOf<String, Map<String, String>?>()
    private val recordParamsMap = mutableMapOf<String, Map<String, String>?>()

    /**
     * Returns the live mutable map, so callers register and remove per-call deeplink parameters
     * directly in this shared object.
     */
    fun getVoipParamsMap(): MutableMap<String, Map<String, String>?> = voipParamsMap

    fun getRecordParamsMap(): MutableMap<String, Map<String, String>?> = recordParamsMap

    /**
     * Returns early and writes nothing when the call's map exists but is empty. When no entry
     * exists, the click keys are still written and both params puts get null, which removes those
     * keys.
     */
    private fun JSONObject.putVoipDeeplink(telCallId: String) {
        if (voipParamsMap[telCallId]?.isEmpty() == true) return

        AppLog.debug("SummaryCardDataBuilder", "telCallId:$telCallId")
        AppLog.debug(
            "SummaryCardDataBuilder",
            "SPEECH_TYPE:${voipParamsMap[telCallId]?.get("params_type")}"
        )
        AppLog.debug(
            "SummaryCardDataBuilder",
            "GUID:${voipParamsMap[telCallId]?.get("params_guid")}"
        )
        put("click_type", "deeplink")
        put("click_uri", "nativeapp://action.nearme.note.textnote")
        put("params_type", voipParamsMap[telCallId]?.get("params_type"))
        put("params_guid", voipParamsMap[telCallId]?.get("params_guid"))
    }

    /**
     * On RealMe the URI is an empty string, while the scene name and call id are still written.
     */
    private fun JSONObject.putSceneDeeplink(
        telCallId: String,
        sceneName: String
    ) {
        put("click_type", "deeplink")
        put(
            "click_uri",
            if (VersionUtils.isRealMe()) ""
            else "nativeapp://action.oplus.accessibilityassistant.summary_panel"
        )
        put("scene_name", sceneName)
        put("call_id", telCallId)
    }

    /**
     * Returns early when the call's map exists but is empty. When no entry exists, the deeplink is
     * written without file path or name, because null puts remove those keys.
     */
    private fun JSONObject.putFileDeeplink(telCallId: String) {
        if (recordParamsMap[telCallId]?.isEmpty() == true) return

        put("click_type", "deeplink")
        put("click_uri", "nativeapp://oplus.intent.action.THREAD_RECORD")
        put("file_path", recordParamsMap[telCallId]?.get("file_path"))
        put("file_name", recordParamsMap[telCallId]?.get("file_name"))
    }

    /**
     * Statuses 5, 11 and 12 are finished. Statuses 6, 7 and 13 are neither finished nor active, so
     * the two checks are not complements.
     */
    @JvmStatic
    fun isFinishedStatus(cardStatus: Int): Boolean {
        return cardStatus == 11
            || cardStatus == 12
            || cardStatus == 5
    }

    @JvmStatic
    fun isActiveStatus(cardStatus: Int): Boolean {
        return cardStatus != 11
            && cardStatus != 12
            && cardStatus != 5
            && cardStatus != 6
            && cardStatus != 7
            && cardStatus != 13
    }

    /**
     * True when any one of the three ConfigHub flags is set.
     */
    @JvmStatic
    fun isProgressShown(): Boolean {
        return ConfigHub.isProgressSupported()
            || ConfigHub.isProgressEnabled()
            || ConfigHub.isProgressForced()
    }

    /**
     * cardStatus is matched against string resource IDs, so callers pass a resource ID here, not
     * a status code.
     */
    fun isSaveToNoteStatus(cardStatus: Int): Boolean {
        return cardStatus == R.string.kit_summary_save_to_note
            || cardStatus == R.string.summary_save_to_note
    }

    /**
     * Status 7 shows cancel and retry, 8 shows cancel only, and 9 shows a stop icon in place of
     * cancel. All other statuses hide both buttons. Among those, a non-RealMe call card in status
     * 4, 10, 11 or 13 shows the view button, which is tracked only when needTrack is set and
     * packageName is non-null. Every tracking call is skipped when packageName is null.
     */
    @JvmStatic
    fun JSONObject.putCancelAndRetryButtons(
        cardType: Int,
        isCallCard: Boolean = true,
        packageName: String? = null,
        needTrack: Boolean = true
    ) {
        // 0: no cancel/retry buttons, 1: cancel only, 2: cancel and retry
        val layout = when (cardType) {
            7 -> 2
            8, 9 -> 1
            else -> 0
        }
        val isStop = cardType == 9
        val isStatusPreparing = cardType == 13
            || cardType == 11
            || cardType == 10
            || cardType == 4

        // Only layout 0 writes "view_show" conditionally, and only layouts 1 and 2 write the
        // cancel icon and description.
        when (layout) {
            0 -> {
                put("cancel_show", false)
                put("retry_show", false)
                if (cardType == 4) {
                    put("capsule_status_text", ResourceUtils.getString(R.string.summary_create_dian_new))
                }
                val showViewBtn = isCallCard && isStatusPreparing && !VersionUtils.isRealMe()
                put("view_show", showViewBtn)
                put("button_view_text", if (showViewBtn) ResourceUtils.getString(R.string.jump_to_note) else "")
                if (showViewBtn && needTrack && packageName != null) {
                    TrackPanelUtil.trackPanelPageExposure(
                        packageName, true, "summary_view",
                        "fluid_cloud_page"
                    )
                }
                AppLog.debug("SummaryCardDataBuilder", "formatCancelAndRetryBtn hide cancel retry")
            }

            1 -> {
                put("cancel_show", true)
                put("retry_show", false)
                put("view_show", false)
                // The stop description depends on VersionUtils.isFeatureDisabled, while the cancel
                // description is fixed.
                val (icon, desc) = if (isStop) {
                    "assets/images/stop.svg" to
                        if (VersionUtils.isFeatureDisabled()) ResourceUtils.getString(R.string.fluid_stop_btn_description)
                        else ResourceUtils.getString(R.string.reading_stop)
                } else {
                    "assets/images/cancel.svg" to
                        ResourceUtils.getString(R.string.action_cancel)
                }
                put("button_cancel_icon", icon)
                put("cancel_description", desc)
                AppLog.debug("SummaryCardDataBuilder", "formatCancelAndRetryBtn show cancel isStop:$isStop")
                if (packageName != null) {
                    TrackPanelUtil.trackPanelPageExposure(
                        packageName, true, "summary_close",
                        "fluid_cloud_page"
                    )
                }
            }

            2 -> {
                put("cancel_show", true)
                put("button_cancel_icon", "assets/images/cancel.svg")
                put("cancel_description", ResourceUtils.getString(R.string.action_cancel))
                put("retry_show", true)
                put("button_retry_icon", "assets/images/retry.svg")
                put("retry_description", ResourceUtils.getString(R.string.note_retry))
                put("view_show", false)
                AppLog.debug("SummaryCardDataBuilder", "formatCancelAndRetryBtn show cancel retry")
                if (packageName != null) {
                    TrackPanelUtil.trackPanelPageExposure(
                        packageName, true, "summary_close",
                        "fluid_cloud_page"
                    )
                    TrackPanelUtil.trackPanelPageExposure(
                        packageName, true, "summary_retry",
                        "fluid_cloud_page"
                    )
                }
            }
        }
    }

    /**
     * type is a format string resource filled with the text of msgRes, or with an empty argument
     * when msgRes is 0. When type is 0 the title starts empty. formatRes acts as a status code: 4,
     * 9, 10 and 13 always return the default. For 5, 11 and 12 the default is returned only when
     * the formatted title is empty, so type 0 with formatRes 5 gives the default. Every other
     * value returns the formatted title, which may be empty.
     */
    @JvmStatic
    fun resolveTitle(type: Int, msgRes: Int, formatRes: Int, defaultFormatNameTime: String): String {
        var msgTitle = ""
        if (type != 0) {
            val arg = if (msgRes != 0) ResourceUtils.getString(msgRes) else ""
            msgTitle = AccessibilityApplication.getInstance().getString(type, arg)
        }
        when (formatRes) {
            4, 9, 10, 13 -> {
                return defaultFormatNameTime
            }
            5, 11, 12 -> {
                if (msgTitle.isEmpty()) {
                    return defaultFormatNameTime
                }
            }
            6, 7, 8 -> {
                AppLog.debug(
                    "SummaryCardDataBuilder",
                    "do nothing state$formatRes"
                )
            }
            else -> {}
        }
        return msgTitle
    }

}
