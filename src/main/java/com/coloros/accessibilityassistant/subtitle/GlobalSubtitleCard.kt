/*
 * Drives a seedling card for the global subtitle flow. Status updates arrive through the two
 * onContentReceive overloads and are written into one reused JSONObject by fillCardData;
 * applyPanelOptions then sets the panel behaviour, and updateCard pushes data and options to
 * SeedlingTool on the main thread. Pushes happen only between onSeedlingCard and onCardDestroy.
 * lastStatus and seqNo survive destruction, so a new card is rebuilt from the last known state. A
 * status-5 update starts a 5 s main-thread timer that ends the service and notifies the exit
 * listener.
 */
package com.coloros.accessibilityassistant.subtitle

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryListener
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalDelayTaskManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.json.JSONException
import org.json.JSONObject
import subtitle.ExitListener
import subtitle.SubtitleImplRouter

/**
 * Implements CallSummaryListener so the card reacts to start, content, configuration and
 * card-creation events.
 */
class GlobalSubtitleCard : CallSummaryListener {
    @Volatile
    private var subtitleId: String? = null
    @Volatile
    private var noteId = ""
    @Volatile
    private var message = ""

    @Volatile
    private var flag = 0

    /**
     * Last status received. Unlike cardState, onCardDestroy does not clear it, so initCardOptions
     * copies it back into cardState when a new card is created.
     */
    @Volatile
    private var lastStatus = 0
    /**
     * Content type of the latest update. A value of 0 selects the saving text, and the value also
     * feeds the save-to-note check used for the lottie paths.
     */
    @Volatile
    private var seqNo = 0

    // 卡片数据
    private lateinit var context: Context
    /**
     * Sent with sendEndGlobalSubtitleService and written into the card JSON. initOnCardCreate
     * overwrites it from the card.
     */
    @Volatile
    private var serviceInstanceId = ""
    private var card: SeedlingCard? = null
    private var cardHost: SubtitleCardManager? = null
    @Volatile
    private var cardOptions: SeedlingCardOptions? = null
    /**
     * fillCardData mutates this object in place, so a key that a later status does not rewrite
     * keeps its old value. It is replaced with an empty object on card creation and on
     * destruction.
     */
    @Volatile
    private var cardData = JSONObject()
    /**
     * Status the card currently shows; reset to 0 when the card is destroyed.
     */
    @Volatile
    private var cardState = 0
    @Volatile
    private var lastTitle = ""
    @Volatile
    private var lastSubtitle = ""
    /**
     * Main-looper handler that handles only MSG_AUTO_CLOSE, so closeSubtitle runs on the main
     * thread.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_AUTO_CLOSE -> closeSubtitle()
                else -> {
                }
            }
        }
    }

    private fun updateCard(sync: Boolean = true) {
        // Defers the push to the main thread, where initOnCardCreate is also posted.
        ThreadUtils.postToMain { this.doUpdateCard() }
    }

    @Synchronized
    private fun doUpdateCard() {
        // Reads card into a local once, so a concurrent onCardDestroy that clears the field cannot
        // null it between the check and the use. Nothing is sent before a card exists or after it
        // is destroyed.
        val seedlingCard = card
        if (seedlingCard != null) {
            SeedlingTool.updateAllCardData(seedlingCard, seedlingCard.serviceInstanceId, cardData, cardOptions)
        }
    }

    override fun onStart() {
        // Does nothing while cardOptions is null, that is, before initCardOptions has run.
        // Otherwise it makes the panel pop up as a milestone with grade 4 and remind type 12.
        cardOptions?.apply {
            requestShowPanel = true
            milestone = true
            grade = 4
            remindType = 12
            cancelPanelActionConfig = CancelPanelActionConfigEnum.Retract
        }
        updateCard()
    }

    override fun onContentReceive(callState: Int, contentType: Int, content: Int, flag: Int, extra: Bundle?, id: String) {
        // Both status fields take the call state, and contentType becomes seqNo, which picks the
        // status text. Data is filled and options are set before the push, so the pushed card
        // already reflects this state.
        cardState = callState
        lastStatus = callState
        seqNo = contentType
        this.flag = flag
        fillCardData(callState)
        applyPanelOptions(callState)
        updateCard()
    }

    @Synchronized
    private fun applyPanelOptions(status: Int) {
        // Active statuses become a quiet progress update: no panel, remind type 0 and not a
        // milestone. Grade keeps whatever value it had before.
        if (SummaryCardDataBuilder.isActiveStatus(status)) {
            // 过程通知
            cardOptions?.apply {
                requestShowPanel = false
                remindType = 0
                milestone = false
                cancelPanelActionConfig = CancelPanelActionConfigEnum.Retract
            }
        } else {
            cardOptions?.apply {
                requestShowPanel = true
                milestone = true
                grade = 4
                remindType = 12
                // Example: with a finished status, cancelling the panel makes the card disappear.
                // Any other non-active status only retracts it.
                cancelPanelActionConfig = if (SummaryCardDataBuilder.isFinishedStatus(status)) {
                    CancelPanelActionConfigEnum.Disappear
                } else {
                    CancelPanelActionConfigEnum.Retract
                }
            }
        }
    }

    override fun call(method: String, params: Bundle?): Boolean {
        AppLog.debug(TAG, "call:$method mCardState $cardState")
        // Only logs here; the method returns false for every method name.
        if (card == null) {
            AppLog.error(TAG, "mContext not isInitialized")
        }
        return false
    }

    override fun onConfigurationChange(newConfig: Configuration, isLanguageChanged: Boolean) {
        AppLog.debug(TAG, "onLanguageConfigurationChange $isLanguageChanged")
        // Texts come from string resources, so only a language change needs the JSON and options
        // rebuilt from the current cardState. Other configuration changes are ignored.
        if (isLanguageChanged) {
            fillCardData(cardState)
            applyPanelOptions(cardState)
            updateCard()
        }
    }

    override fun onSeedlingCard(seedlingCard: SeedlingCard, host: SubtitleCardManager?) {
        // Card setup is posted to the main thread, where the updateCard pushes also run.
        ThreadUtils.postToMain { this.initOnCardCreate(host, seedlingCard) }
    }

    private fun initOnCardCreate(host: SubtitleCardManager?, card: SeedlingCard) {
        cardHost = host
        this@GlobalSubtitleCard.card = card
        // Assigns the lateinit context; reading it before the first card creation would throw.
        context = AccessibilityApplication.context
        // Adopts the card's own serviceInstanceId, replacing any value set earlier through
        // setServiceInstanceId.
        serviceInstanceId = card.serviceInstanceId
        AppLog.debug(TAG, "1--onCardCreate")
        initCardOptions()
        updateCard()
    }

    private fun initCardOptions() {
        AppLog.debug(TAG, "0--initCardOptionsData")
        // Options are built once per card. onCardDestroy nulls them, so the next creation rebuilds
        // data and options from lastStatus, while later content updates only patch the existing
        // options.
        if (cardOptions == null) {
            cardState = lastStatus
            cardData = JSONObject()
            fillCardData(cardState)
            cardOptions = CardDataBuilder.createCardOptions(cardState)
        }
    }

    fun scheduleAutoClose() {
        // Removing the pending message before sending restarts the 5 s timer instead of queuing a
        // second close. For example, calls at 0 s and 3 s produce a single close at 8 s.
        handler.removeMessages(MSG_AUTO_CLOSE)
        handler.sendEmptyMessageDelayed(MSG_AUTO_CLOSE, 5000L)
    }

    private fun closeSubtitle() {
        AppLog.debug(TAG, "closeSubtitle")
        SubtitleCardManager.instance.sendEndGlobalSubtitleService(serviceInstanceId)
        val endListener = SubtitleImplRouter.instance.getUiInterface() as ExitListener?
        endListener?.getBinder()?.onSubtitleEnd(subtitleId)
        // Passes a condition that holds only when ApplicationMutualExclusionControl reports
        // nothing running for this subtitleId.
        GlobalDelayTaskManager.checkAndInvokeDelayTask(GlobalDelayTaskManager.DelayTaskType.CLOSE_ALL, {
            !ApplicationMutualExclusionControl.isRunning(null, null, subtitleId)
        })
        // Drops any MSG_AUTO_CLOSE still queued, so one close does not trigger another.
        handler.removeMessages(MSG_AUTO_CLOSE)
    }

    fun getSubtitleId(): String? = subtitleId
    fun getServiceInstanceId(): String = serviceInstanceId

    /**
     * This overload also carries the message shown as additional info and the note id used by the
     * status-5 deeplink. Both are stored before fillCardData reads them.
     */
    fun onContentReceive(status: Int, contentType: Int, message: String, flag: Int, noteId: String) {
        AppLog.debug(TAG, "4--onContentReceive $status")
        cardState = status
        lastStatus = status
        seqNo = contentType
        this.message = message
        this.flag = flag
        this.noteId = noteId
        fillCardData(status)
        applyPanelOptions(status)
        updateCard()
        // the finished state closes the subtitle after a delay
        if (status == 5) {
            // Uses the same restart logic as scheduleAutoClose, so a repeated status 5 moves the
            // close to 5 s after the latest update.
            handler.removeMessages(MSG_AUTO_CLOSE)
            handler.sendEmptyMessageDelayed(MSG_AUTO_CLOSE, 5000L)
        }
    }

    fun onCardDestroy(card: SeedlingCard) {
        AppLog.debug(TAG, "onDestroy")
        // lastStatus, seqNo, message, noteId and both ids are kept, so a recreated card resumes
        // the last content.
        cardState = 0
        cardOptions = null
        cardData = JSONObject()
        this@GlobalSubtitleCard.card = null
        lastTitle = ""
        lastSubtitle = ""
    }

    @Synchronized
    private fun fillCardData(status: Int) {
        AppLog.debug(TAG, "initData")
        // The text comes from seqNo, not from status; seqNo 0 gives the saving string.
        val statusText = resolveStatusText(seqNo)
        val json = cardData
        // The click type uses the status argument, while the other builders read cardState. Every
        // caller here passes a value equal to cardState, so the two agree.
        putClickType(json, status, noteId)
        putStatusLottie(json, cardState, seqNo)
        SummaryCardDataBuilder.run { json.putTextContent(statusText) }
        SummaryCardDataBuilder.run { json.putCancelAndRetryButtons(cardState, false, null, false) }
        putRightLogo(json, cardState, statusText, seqNo)
        putProgress(json, cardState)
        SummaryCardDataBuilder.run { json.putAdditionalInfo(message) }
        SummaryCardDataBuilder.run { json.putServiceAndCallId(serviceInstanceId, subtitleId) }
        logStatusChange(status)
    }

    private fun logStatusChange(status: Int) {
        AppLog.warn(TAG, "fluidStatusAutoChange status:$status")
    }

    fun setLastStatus(status: Int) {
        lastStatus = status
    }

    fun setSeqNo(seqNo: Int) {
        this.seqNo = seqNo
    }

    fun setServiceInstanceId(serviceInstanceId: String) {
        this.serviceInstanceId = serviceInstanceId
    }

    fun setSubtitleId(subtitleId: String?) {
        this.subtitleId = subtitleId
    }

    fun setNoteId(noteId: String) {
        this.noteId = noteId
    }

    fun setFlag(flag: Int) {
        this.flag = flag
    }

    fun setMessage(message: String) {
        this.message = message
    }

    /**
     * Stateless builders that write keys into a given JSONObject, shared by the instance code and
     * buildNoteJson.
     */
    companion object CardDataBuilder {
        private const val TAG = "GlobalSubtitleCard"
        private const val MSG_AUTO_CLOSE = 4097

        private fun resolveStatusText(seqNo: Int): String {
            // seqNo 0 maps to the saving string resource; any other value is looked up through
            // ResourceUtils.
            return if (seqNo == 0) AccessibilityApplication.context.getString(R.string.fluid_saving) else ResourceUtils.getStatusText(seqNo)
        }

        fun createCardOptions(status: Int): SeedlingCardOptions {
            val options = SeedlingCardOptions()
            options.requestShowPanel = true
            options.milestone = true
            options.grade = 4
            // Hides the card from the status-bar host on the lock screen.
            options.lockScreenShowHostMap = mapOf<SeedlingHostEnum, Boolean>(
                SeedlingHostEnum.StatusBar to false
            )
            options.pageId = "pages/index2"
            options.remindType = 12
            // Example: a finished status gets Disappear with the panel requested. An active status
            // turns off the panel request and sets remind type 0, as applyPanelOptions does, but
            // leaves milestone true.
            if (SummaryCardDataBuilder.isFinishedStatus(status)) {
                options.cancelPanelActionConfig = CancelPanelActionConfigEnum.Disappear
            } else {
                options.cancelPanelActionConfig = CancelPanelActionConfigEnum.Retract
            }
            if (SummaryCardDataBuilder.isActiveStatus(status)) {
                options.requestShowPanel = false
                options.remindType = 0
            }
            return options
        }

        @Throws(JSONException::class)
        fun buildNoteJson(someId: Int, contentType: Int, messageRes: String, startState: Int, noteId: String, serviceId: String = "", callId: String = ""): JSONObject {
            val json = JSONObject()
            val statusText = resolveStatusText(contentType)
            putClickType(json, someId, noteId)
            putRightLogo(json, someId, statusText, contentType)
            SummaryCardDataBuilder.run { json.putTextContent(statusText) }
            SummaryCardDataBuilder.run { json.putAdditionalInfo(messageRes) }
            SummaryCardDataBuilder.run { json.putCancelAndRetryButtons(someId, false, null, false) }
            putStatusLottie(json, someId, contentType)
            SummaryCardDataBuilder.run { json.putCardBgColor() }
            putProgress(json, someId)
            SummaryCardDataBuilder.run { json.putServiceAndCallId(serviceId, callId) }
            return json
        }

        fun putClickType(json: JSONObject, status: Int, noteId: String) {
            // Only status 5 gets a deeplink, with noteId as its guid. For other statuses,
            // JSONObject.put with a null value removes the click_type key.
            when (status) {
                5 -> putDeeplink(json, noteId)
                else -> json.put("click_type", null as String?)
            }
        }

        fun putRightLogo(json: JSONObject, status: Int, title: String, contentType: Int) {
            // Requests the capsule variant of the icon path. The four save-result lotties are
            // stored but kept hidden. Any other path only sets left_logo_lottie_show to true and
            // leaves left_logo_lottie as it was.
            val lottie = SummaryCardDataBuilder.getStatusIconRes(status, SummaryCardDataBuilder.isSaveToNoteStatus(contentType), true)
            json.put("right_logo_show", true); json.put("capsule_right_logo", "assets/images/capsule_subtitle_icon.svg")
            when (lottie) {
                "assets/lottie/capsule_save_success.json" -> { json.put("left_logo_lottie_show", false); json.put("left_logo_lottie", lottie) }
                "assets/lottie/save_success.json" -> { json.put("left_logo_lottie_show", false); json.put("left_logo_lottie", lottie) }
                "assets/lottie/capsule_save_fail.json" -> { json.put("left_logo_lottie_show", false); json.put("left_logo_lottie", lottie) }
                "assets/lottie/save_fail.json" -> { json.put("left_logo_lottie_show", false); json.put("left_logo_lottie", lottie) }
                else -> json.put("left_logo_lottie_show", true)
            }
        }

        @Throws(JSONException::class)
        private fun putDeeplink(json: JSONObject, guid: String) {
            json.put("click_type", "deeplink"); json.put("click_uri", "nativeapp://action.nearme.note.textnote"); json.put("params_guid", guid)
        }

        fun putStatusLottie(json: JSONObject, status: Int, contentType: Int) {
            // Same lookup with the non-capsule flag. A save success or failure path shows the
            // status lottie, and anything else hides it and clears the path. Both branches hide
            // the progress image and set the same widget colour.
            val path = SummaryCardDataBuilder.getStatusIconRes(status, SummaryCardDataBuilder.isSaveToNoteStatus(contentType), false)
            when (path) {
                "assets/lottie/capsule_save_success.json", "assets/lottie/save_success.json",
                "assets/lottie/capsule_save_fail.json", "assets/lottie/save_fail.json" -> {
                    json.put("status_lottie", path); json.put("status_lottie_show", true)
                    json.put("progress_image_show", false); json.put("progress_logo", ""); json.put("widgetcolor", "#04c21e")
                }
                else -> {
                    json.put("status_lottie_show", false); json.put("status_lottie", "")
                    json.put("progress_image_show", false); json.put("progress_logo", ""); json.put("widgetcolor", "#04c21e")
                }
            }
        }

        private fun putProgress(json: JSONObject, status: Int): Boolean {
            // Statuses 4, 9 and 10 show a full, non-looping bar at 100, and every other status
            // hides it at 0. The return value tells whether the bar is shown.
            if (status == 4 || status == 9 || status == 10) {
                json.put("isLoop", false); json.put("progress_show", true); json.put("progress_value", 100); return true
            }
            json.put("progress_value", 0); json.put("isLoop", false); json.put("progress_show", false); return false
        }
    }
}
