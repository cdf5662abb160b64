/*
 * Drives one summary card on the seedling host: it builds the card's JSON data and display options
 * from the summary state, then pushes both to the subtitle manager. The flow starts when
 * onSeedlingCard posts createCardTask to the main thread. That task seeds cardData and cardOptions
 * once from the companion's initialCardState. Later, onContentReceive and language changes rebuild
 * the same data in place and push it again. While a progress bar is shown, a main-looper Handler
 * ticks every second, raising loadState by 10 up to loadLimit and re-pushing the card, until the
 * bar is hidden or onStop runs. The companion holds the call-wide state that every instance reads.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.FluidSummaryCardUIStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.FluidSummaryCardUiCallBack
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putAdditionalInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putCancelAndRetryButtons
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putCapsuleAndLeftLogo
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putCardBgColor
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putClickAction
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putProgress
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putStatusIcon
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putTextContent
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.runOnBackground
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ClickThrottle
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import business.BusinessServiceLocator
import kotlin.math.min
import org.json.JSONObject

/**
 * Instance fields describe the card currently shown. onDestroy is the only place that clears them.
 */
class CallingSummaryCard : CallSummaryListener {
    /**
     * Receives every pushed update. While it is null, pushCardUpdate sends nothing.
     */
    private var callback: SubtitleCardManager? = null
    private var context: Context? = null
    /**
     * A non-null card marks the card as live. While it is null, pushCardUpdate and the progress
     * tick do nothing, and call returns false.
     */
    private var seedlingCard: SeedlingCard? = null
    /**
     * Volatile fields are written from callers and read on the main thread, where the tick in
     * updateProgress also runs.
     */
    @Volatile
    private var cardOptions: SeedlingCardOptions? = null
    @Volatile
    private var cardState: Int = 0
    /**
     * Set by onStop, or by initData when no progress bar was added. Once it is true, the tick
     * stops rescheduling itself.
     */
    private var stopped = false
    @Volatile
    private var cardData: JSONObject = JSONObject()
    @Volatile
    private var lastSummary: String = ""
    @Volatile
    private var lastText: String = ""

    // Each tick advances the loading progress and reschedules itself while loading is still shown.
    private val handlerLazy = lazy {
        Handler(Looper.getMainLooper()) { _ ->
            updateProgress()
            // The next tick is queued 1000 ms later through showLoading. Ticking ends once the
            // builder reports no progress bar, or once onStop has run.
            val shouldKeepLoading = SummaryCardDataBuilder.isProgressShown() && !stopped
            showLoading(shouldKeepLoading)
            false
        }
    }

    private val handler: Handler get() = handlerLazy.value

    /**
     * Companion fields are process-wide, shared by every instance and by buildSummaryJson.
     */
    companion object {
        private const val TAG = "CallingSummaryCard"

        @Volatile
        var initialCardState: Int = 0

        @Volatile
        var callType: Int = 0

        @Volatile
        private var sessionId: Int = 0

        @Volatile
        private var progress: Int = 0

        /**
         * Progress value before capping. initData and buildSummaryJson reset it to 1, and each
         * tick adds 10.
         */
        @Volatile
        var loadState: Int = 0

        /**
         * Upper cap for the shown progress value. This class only reads it.
         */
        @Volatile
        var loadLimit: Int = 0

        /**
         * Call id passed to click, button and tracking calls. It is set by buildSummaryJson and
         * onContentReceive.
         */
        private var telCallId: String = ""

        /**
         * Call type 0 uses the generic generating string. Any other call type gets its status text
         * from ResourceUtils.
         */
        private fun getStateText(): String {
            return if (callType == 0) {
                AccessibilityApplication.getContext().getString(R.string.summary_state_geneating)
            } else {
                ResourceUtils.getStatusText(callType)
            }
        }

        /**
         * Stores values for the next card creation without touching loadState or telCallId.
         * initCardOptionsData copies initialCardState only while cardOptions is null.
         */
        fun updateState(state: Int, ct: Int, sid: Int, prog: Int) {
            sessionId = sid
            progress = prog
            callType = ct
            initialCardState = state
        }

        /**
         * Starts from a panel-requesting milestone card at grade 4 with remind type 12, hidden
         * from the lock-screen status bar. On cancel, finished states disappear and all others
         * retract. Active states then drop the panel request and switch to remind type 0.
         */
        fun createCardOptions(state: Int): SeedlingCardOptions {
            val options = SeedlingCardOptions()
            options.setRequestShowPanel(true)
            options.setMilestone(true)
            options.setGrade(4)
            options.setLockScreenShowHostMap(mapOf(SeedlingHostEnum.StatusBar to false))
            options.setPageId("pages/index2")
            options.setRemindType(12)
            if (SummaryCardDataBuilder.isFinishedStatus(state)) {
                options.setCancelPanelActionConfig(CancelPanelActionConfigEnum.Disappear)
            } else {
                options.setCancelPanelActionConfig(CancelPanelActionConfigEnum.Retract)
            }
            if (SummaryCardDataBuilder.isActiveStatus(state)) {
                options.setRequestShowPanel(false)
                options.setRemindType(0)
            }
            return options
        }

        /**
         * Besides returning the JSON, it overwrites the companion's loadState (set to 1), session,
         * progress, call type, call id and initialCardState, so a card created afterwards starts
         * from these values. Unlike initData, it passes true as the last argument of
         * putCancelAndRetryButtons and starts no progress tick.
         */
        fun buildSummaryJson(
            state: Int,
            callType: Int,
            sessionId: Int,
            progress: Int,
            telCallId: String
        ): JSONObject {
            CallingSummaryCard.loadState = 1
            CallingSummaryCard.sessionId = sessionId
            CallingSummaryCard.progress = progress
            CallingSummaryCard.callType = callType
            CallingSummaryCard.telCallId = telCallId
            val json = JSONObject()
            initialCardState = state
            val stateText = getStateText()
            json.putClickAction(state, callType, telCallId, 0)
            json.putCapsuleAndLeftLogo(state, stateText, callType, false)
            json.putTextContent(stateText)
            val title = SummaryCardDataBuilder.resolveTitle(
                sessionId,
                progress,
                state,
                CallingSummaryCardProxyView.getInstance().formatCallNameTime()
            )
            json.putAdditionalInfo(title)
            json.putCancelAndRetryButtons(state, false, telCallId, true)
            json.putStatusIcon(state, callType, false)
            json.putProgress(state, CallingSummaryCard.loadState, CallingSummaryCard.loadLimit)
            json.putCardBgColor()
            return json
        }
    }

    /**
     * Runs only for the first creation after start or after onDestroy; a repeated onSeedlingCard
     * keeps the existing data and options and just pushes them again. cardState is assigned before
     * initData because initData reads this.cardState.
     */
    private fun initCardOptionsData() {
        AppLog.debug(TAG, "0--initCardOptionsData")
        if (this.cardOptions == null) {
            this.cardState = initialCardState
            this.cardData = JSONObject()
            initData(this.cardState)
            this.cardOptions = createCardOptions(this.cardState)
        }
    }

    /**
     * Callers set cardState to the same value as state first, since most puts read cardState.
     * putProgress reports whether it added a progress bar. If it did, the tick starts at once
     * (delay 0) from loadState 1; otherwise stopped is set so no tick continues. The title is
     * resolved last, using the call name and time from the proxy view.
     */
    private fun initData(state: Int) {
        AppLog.debug(TAG, "initData")
        val stateText = getStateText()
        val json = this.cardData
        json.putClickAction(state, callType, telCallId, 0)
        json.putStatusIcon(this.cardState, callType, false)
        json.putTextContent(stateText)
        json.putCancelAndRetryButtons(this.cardState, false, telCallId, false)
        json.putCapsuleAndLeftLogo(this.cardState, stateText, callType, false)
        val hasProgress = json.putProgress(this.cardState, loadState, loadLimit)
        loadState = 1
        stopped = !hasProgress
        showLoading(hasProgress, 0L)
        val title = SummaryCardDataBuilder.resolveTitle(
            sessionId,
            progress,
            initialCardState,
            CallingSummaryCardProxyView.getInstance().formatCallNameTime()
        )
        json.putAdditionalInfo(title)
    }

    /**
     * Stores the manager and the card before initialising, so the push at the end has a target.
     */
    private fun createCardTask(subtitle: SubtitleCardManager?, seedlingCard: SeedlingCard) {
        this.callback = subtitle
        this.seedlingCard = seedlingCard
        this.context = AccessibilityApplication.getContext()
        AppLog.debug(TAG, "1--onCardCreate")
        initCardOptionsData()
        refreshCard(true)
    }

    /**
     * Removing any pending message 4096 before sending keeps at most one tick queued. Repeated
     * calls therefore restart the delay instead of adding extra ticks.
     */
    private fun showLoading(show: Boolean, delayMillis: Long = 1000L) {
        AppLog.debug(TAG, "showLoading:$show $loadState $loadLimit")
        if (show) {
            handler.removeMessages(4096)
            handler.sendEmptyMessageDelayed(4096, delayMillis)
        } else {
            handler.removeMessages(4096)
        }
    }

    /**
     * Writes min(loadState, loadLimit) as progress_value, then adds 10. For example, loadState 1
     * with loadLimit 35 shows 1, 11, 21 and 31, then 35 on every later tick. Each tick also turns
     * off milestone, sets Retract, and re-resolves the title for states 9 and 4.
     */
    private fun updateProgress() {
        run {
            this.seedlingCard?.let {
                cardData.put("progress_value", min(loadState, loadLimit))
                loadState += 10
                this.cardOptions?.let {
                    it.setMilestone(false)
                    it.setCancelPanelActionConfig(CancelPanelActionConfigEnum.Retract)
                }
                if (initialCardState == 9 || initialCardState == 4) {
                    val title = SummaryCardDataBuilder.resolveTitle(
                        sessionId,
                        progress,
                        initialCardState,
                        CallingSummaryCardProxyView.getInstance().formatCallNameTime()
                    )
                    cardData.putAdditionalInfo(title)
                }
                refreshCard()
            }
        }
    }

    /**
     * pushCardUpdate reads cardData and cardOptions when the posted task runs, so it sends the
     * latest values rather than those at the time of the call.
     */
    private fun refreshCard(force: Boolean = true) {
        ThreadUtils.postToMain {
            pushCardUpdate()
        }
    }

    /**
     * Sends the whole data object and the options on every push, not just the changes.
     */
    private fun pushCardUpdate() {
        val card = this.seedlingCard
        if (card != null) {
            this.callback?.updateAllData(card, this.cardData, this.cardOptions, true)
        }
    }

    /**
     * Unlike createCardOptions, active states here only switch off milestone and set Retract,
     * leaving the panel request and remind type unchanged. Other states get the full panel-request
     * setup again. Nothing happens while cardOptions is null.
     */
    private fun applyCardOptions(state: Int) {
        if (SummaryCardDataBuilder.isActiveStatus(state)) {
            this.cardOptions?.let {
                it.setMilestone(false)
                it.setCancelPanelActionConfig(CancelPanelActionConfigEnum.Retract)
            }
        } else {
            this.cardOptions?.let {
                it.setRequestShowPanel(true)
                it.setMilestone(true)
                it.setGrade(4)
                it.setRemindType(12)
                if (SummaryCardDataBuilder.isFinishedStatus(state)) {
                    it.setCancelPanelActionConfig(CancelPanelActionConfigEnum.Disappear)
                } else {
                    it.setCancelPanelActionConfig(CancelPanelActionConfigEnum.Retract)
                }
            }
        }
    }

    /**
     * Resets only when the listener reports the summary is not running (false). If the summary is
     * still running, or the listener is missing (null), the card keeps its data. After a reset,
     * the next onSeedlingCard rebuilds everything through initCardOptionsData.
     */
    fun onDestroy(card: SeedlingCard) {
        val summaryStatus = BusinessServiceLocator.getInstance().callServiceListener?.isCallSummaryRunning()
        AppLog.debug(TAG, "onDestroy summaryStatus:$summaryStatus")
        if (summaryStatus == false) {
            onStop()
            AppLog.info(TAG, "onDestroy real")
            this.cardState = 0
            this.cardOptions = null
            this.cardData = JSONObject()
            this.seedlingCard = null
            this.lastSummary = ""
            this.lastText = ""
        }
    }

    /**
     * Returns true for the two button methods it handles, and false for any other method or before
     * a card exists. A click that ClickThrottle blocks within 1000 ms does nothing but still
     * returns true. Retry acts only in state 7, while the click is tracked in every state.
     */
    override fun call(method: String, args: Bundle?): Boolean {
        AppLog.debug(TAG, "call:$method mCardState $cardState")
        if (seedlingCard == null) {
            AppLog.error(TAG, "mContext not isInitialized")
            return false
        } else if (method == "onRetryClick") {
            if (ClickThrottle.isBlockedFor(1000L)) {
                AppLog.error(TAG, "double click")
                return true
            }
            if (cardState == 7) {
                FluidSummaryCardUIStatus.resetFreezingEvent(telCallId)
                FluidSummaryCardUiCallBack.clickRetrySummary(telCallId)
            }
            TrackPanelUtil.trackPanelClick(telCallId, "summary_retry", "fluid_cloud_page")
            return true
        } else if (method == "onCancelClick") {
            if (ClickThrottle.isBlockedFor(1000L)) {
                AppLog.error(TAG, "double click")
                return true
            }
            AppLog.debug(TAG, "EVENT_CLICK_CANCEL:$method")
            // Each handled state resets the card's freezing event before its own action: 9 stops the
            // summary, 7 and 8 close the call summary. Other states only track the click.
            if (cardState == 9) {
                FluidSummaryCardUIStatus.resetFreezingEvent(telCallId)
                FluidSummaryCardUiCallBack.stopSummary(telCallId)
            }
            if (cardState == 7) {
                FluidSummaryCardUIStatus.resetFreezingEvent(telCallId)
                BusinessServiceLocator.getInstance().binderSet?.closeSummaryApplication(true, false)
            }
            if (cardState == 8) {
                FluidSummaryCardUIStatus.resetFreezingEvent(telCallId)
                BusinessServiceLocator.getInstance().binderSet?.closeSummaryApplication(true, false)
            }
            TrackPanelUtil.trackPanelClick(telCallId, "summary_close", "fluid_cloud_page")
            return true
        } else {
            AppLog.debug(TAG, "call:method:$method")
            return false
        }
    }

    /**
     * Only a language change rebuilds the texts. Because initData runs again, the progress also
     * restarts from 1.
     */
    override fun onConfigurationChange(newConfig: Configuration, isLanguageChanged: Boolean) {
        AppLog.debug(TAG, "onLanguageConfigurationChange $isLanguageChanged")
        if (isLanguageChanged) {
            initData(this.cardState)
            applyCardOptions(this.cardState)
            refreshCard(true)
        }
    }

    /**
     * Creation moves to the main thread, the same thread the tick runs on.
     */
    override fun onSeedlingCard(card: SeedlingCard, subtitle: SubtitleCardManager?) {
        ThreadUtils.postToMain {
            createCardTask(subtitle, card)
        }
    }

    /**
     * Re-requests the panel as a grade-4 milestone that retracts on cancel. If this runs before
     * creation, the options are null and the push finds no card.
     */
    override fun onStart() {
        this.cardOptions?.let {
            it.setRequestShowPanel(true)
            it.setMilestone(true)
            it.setGrade(4)
            it.setRemindType(12)
            it.setCancelPanelActionConfig(CancelPanelActionConfigEnum.Retract)
        }
        refreshCard(true)
    }

    /**
     * Stores the new state in both the instance and the companion, so later ticks and a recreated
     * card use it. Rebuilding also restarts the progress at 1.
     */
    override fun onContentReceive(
        state: Int,
        callType: Int,
        sessionId: Int,
        progress: Int,
        summaryText: Bundle?,
        telCallId: String
    ) {
        AppLog.debug(TAG, "4--onContentReceive")
        this.cardState = state
        initialCardState = state
        CallingSummaryCard.callType = callType
        CallingSummaryCard.sessionId = sessionId
        CallingSummaryCard.progress = progress
        CallingSummaryCard.telCallId = telCallId
        initData(state)
        applyCardOptions(state)
        refreshCard(true)
    }

    /**
     * Stops the tick, but the card data stays until onDestroy. A later initData that adds a
     * progress bar clears stopped again.
     */
    override fun onStop() {
        AppLog.debug(TAG, "stopProcess")
        this.stopped = true
        handler.removeMessages(4096)
    }
}
