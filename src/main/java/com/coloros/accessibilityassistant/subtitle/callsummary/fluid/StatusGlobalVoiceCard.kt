/*
 * Drives a fluid-cloud status card that shows a call summary's state and progress. The card
 * becomes usable once onSeedlingCard posts handleCardCreate to the main thread, which stores the
 * card and its controller, builds the options and JSON data once, and pushes a first update. Later
 * status arrives through onContentReceive, which rebuilds the data and options from the new codes
 * before pushing them again. A main-looper Handler raises progress by 10 about once a second while
 * progress stays below its maximum. Button clicks arrive through call, and onDestroy cancels the
 * ticking and, unless the subtitle engine is saving, clears the stored state.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.isActiveStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.isFinishedStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.isProgressShown
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.resolveTitle
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putCancelAndRetryButtons
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putAdditionalInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putCapsuleAndLeftLogo
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putCardBgColor
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putClickAction
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putProgress
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putServiceAndCallId
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putStatusIcon
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putTextContent
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryListener
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ClickThrottle
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import business.BusinessServiceLocator
import business.CallServiceListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import org.json.JSONException
import org.json.JSONObject

/**
 * callUiStatus supplies the count for the click action and the label for the title; when it is
 * null the count passed is null and the label is empty.
 */
class StatusGlobalVoiceCard(
    var callUiStatus: CallUiStatus? = null
) : CallSummaryListener {

    private var context: Context = AccessibilityApplication.getContext()
    private var seedingCard: SeedlingCard? = null
    private var seedingCardController: SubtitleCardManager? = null
    /**
     * The payload sent on each update. The put helpers change it in place, and it is replaced by
     * an empty object only in initializeCard (while options are null) and in onDestroy.
     */
    @Volatile private var cardData = JSONObject()
    /**
     * Null means no card has been set up yet. initializeCard builds options only while this is
     * null, so a second card creation keeps the existing options and data.
     */
    @Volatile private var cardOptions: SeedlingCardOptions? = null
    @Volatile var cardState: Int = 0
    @Volatile var statusCode: Int = 0
    @Volatile var subStatusCode: Int = 0
    @Volatile var summaryStatus: Int = 0
    /**
     * progress goes up by 10 on each tick. maxProgress caps the value written to the card and
     * decides whether another tick is scheduled.
     */
    @Volatile var progress = 0
        private set
    @Volatile private var maxProgress = 90
    @Volatile var idInstance = ""
    @Volatile private var pendingText = ""
    @Volatile private var pendingIsPro = ""
    @Volatile var telCallId = ""
    @Volatile private var callId = ""
    /**
     * Once onStop sets this, the handler stops rescheduling ticks. Nothing in this class clears it
     * again.
     */
    private var isStop = false
    private var destroyed = AtomicBoolean(false)

    /**
     * If the subtitle engine is reported as saving, every state field is kept. Otherwise the
     * fields are reset, so the next initializeCard builds fresh options and data. Pending ticks
     * are cancelled in both cases.
     */
    fun onDestroy(seedlingCard: SeedlingCard) {
        destroyed.set(true)
        val realShow = ApplicationMutualExclusionControl.isSubtitleEngineSaving()
        AppLog.i(TAG, "onDestroy getRealShow:$realShow")

        if (!realShow) {
            AppLog.i(TAG, "onDestroy real")
            cardState = 0
            cardOptions = null
            cardData = JSONObject()
            seedingCard = null
            pendingText = ""
            pendingIsPro = ""
            callUiStatus = null
        }
        // Passing null removes every queued message and callback on this handler, not only
        // EVENT_SHOW_LOADING.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Created on first use. The callback handles any message without checking what it is, advances
     * progress, then re-arms itself one second later through showLoading. Returning false lets the
     * Handler's own handleMessage run as well. While no card is attached, the tick still
     * reschedules, but progress does not move.
     */
    private val mainHandler by lazy {
        Handler(Looper.getMainLooper()) {
            updateProgress()
            showLoading(SummaryCardDataBuilder.isProgressShown() && !isStop, 1000)
            false
        }
    }

    /**
     * Does nothing while cardOptions is null. In the active branch, earlier request-panel and
     * remind settings stay as they were.
     */
    private fun updateCardOptions(state: Int) {
        cardOptions?.apply {
            if (SummaryCardDataBuilder.isActiveStatus(state)) {
                setMilestone(false)
                setCancelPanelActionConfig(CancelPanelActionConfigEnum.Retract)
            } else {
                setRequestShowPanel(true)
                setMilestone(true)
                setGrade(4)
                setRemindType(12)
                setCancelPanelActionConfig(
                    if (SummaryCardDataBuilder.isFinishedStatus(state)) CancelPanelActionConfigEnum.Disappear
                    else CancelPanelActionConfigEnum.Retract
                )
            }
        }
    }

    /**
     * Starts cardData from an empty object, so stale fields from an earlier card cannot leak into
     * the new payload.
     */
    private fun initializeCard() {
        AppLog.d(TAG, "0--initCardOptionsData")
        if (cardOptions == null) {
            cardOptions = createCardOptions(cardState)
            cardData = JSONObject()
            initCardOptionsData()
        }
    }

    /**
     * Writes into the current cardData using the state fields, so callers must set those fields
     * first. The showLoading call either queues an immediate tick or cancels pending ones. Because
     * onContentReceive also calls this, each status update restarts the tick timing.
     */
    private fun initCardOptionsData() {
        AppLog.d(TAG, "initData")
        val label = getSummaryText(summaryStatus)
        cardData.apply {
            this.putStatusIcon(cardState, summaryStatus, true)
            this.putTextContent(label)
            this.putCancelAndRetryButtons(cardState, false, callId)
            this.putClickAction(cardState, summaryStatus, callId, callUiStatus?.count)
            this.putCapsuleAndLeftLogo(cardState, label, summaryStatus, true)
            val progressShown = this.putProgress(cardState, progress, maxProgress)
            showLoading(progressShown, 0)
            this.putAdditionalInfo(SummaryCardDataBuilder.resolveTitle(statusCode, subStatusCode, cardState, callUiStatus?.label ?: "")
            )
            this.putServiceAndCallId(idInstance, telCallId)
        }
    }

    /**
     * Runs on the main thread. The card is stored before the update because updateCardData drops
     * the push when no card is set. idInstance is read before initializeCard so that
     * putServiceAndCallId receives it.
     */
    private fun handleCardCreate(card: SeedlingCard, controller: SubtitleCardManager?) {
        seedingCard = card
        seedingCardController = controller
        idInstance = card.serviceInstanceId
        initializeCard()
        destroyed.set(false)
        updateCardData()
    }

    /**
     * Every call first clears the queue, so at most one tick is ever pending. A delay of 0 runs
     * the tick as soon as the main looper reaches it.
     */
    private fun showLoading(show: Boolean, delay: Long) {
        AppLog.i(TAG, "showLoading:$show $progress $maxProgress")
        if (show && progress < maxProgress) {
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.sendEmptyMessageDelayed(EVENT_SHOW_LOADING, delay)
        } else {
            mainHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Example: setProgressRange(30, 60) ticks and writes 30, 40 and 50. After the third tick
     * progress reaches 60, and 60 < 60 fails, so ticking stops. If min >= max, no tick is queued.
     */
    fun setProgressRange(min: Int, max: Int) {
        progress = min
        maxProgress = max
        showLoading(true, 0)
    }

    /**
     * The value is written before the increment, so the card shows the current step clamped to the
     * maximum. Every tick also forces a non-milestone card that retracts on cancel. States 9 and 4
     * also refresh the additional-info title.
     */
    private fun updateProgress() {
        AppLog.i(TAG, "updateCircleProcess, mSeedingCard: $seedingCard")
        seedingCard ?: return
        cardData.put(PROGRESS_VALUE, min(progress, maxProgress))
        progress += 10
        cardOptions?.apply {
            setMilestone(false)
            setCancelPanelActionConfig(CancelPanelActionConfigEnum.Retract)
        }
        if (cardState == 9 || cardState == 4) {
            cardData.putAdditionalInfo(SummaryCardDataBuilder.resolveTitle(statusCode, subStatusCode, cardState, callUiStatus?.label ?: "")
            )
        }
        updateCardData()
    }

    /**
     * The card is read when the posted block runs, so a card cleared before then gets no update.
     * Every caller here uses the default forceUpdate of true.
     */
    private fun updateCardData(forceUpdate: Boolean = true) {
        ThreadUtils.postToMain {
            AppLog.i(TAG, "updateData  mCardOptions:$cardOptions")
            val card = seedingCard ?: return@postToMain
            seedingCardController?.updateAllData(card, cardData, cardOptions, forceUpdate)
        }
    }

    /**
     * Applies the same option set as the non-active branch of updateCardOptions, but with retract
     * regardless of state. It pushes directly on the calling thread instead of posting to main.
     */
    override fun onStart() {
        cardOptions?.apply {
            setRequestShowPanel(true)
            setMilestone(true)
            setGrade(4)
            setRemindType(12)
            setCancelPanelActionConfig(CancelPanelActionConfigEnum.Retract)
        }
        val card = seedingCard ?: return
        seedingCardController?.updateAllData(card, cardData, cardOptions, true)
    }

    /**
     * Fields are stored first because initCardOptionsData and updateCardOptions read them. The
     * data is rebuilt before the options are adjusted, and the push comes last.
     */
    override fun onContentReceive(status: Int, subStatus: Int, statusCode: Int, subStatusCode: Int, data: Bundle?, id: String) {
        AppLog.d(TAG, "onContentReceive status:$status")
        cardState = status
        summaryStatus = subStatus
        this.statusCode = statusCode
        this.subStatusCode = subStatusCode
        this.callId = id
        initCardOptionsData()
        updateCardOptions(cardState)
        updateCardData()
    }

    override fun onStop() {
        AppLog.d(TAG, "stopProcess")
        isStop = true
        mainHandler.removeMessages(EVENT_SHOW_LOADING)
    }

    /**
     * Without a card every method returns false. Retry and cancel clicks within 1000 ms of an
     * earlier click return true without acting. A click that gets past the throttle is tracked
     * whatever the state is. Card clicks return false.
     */
    override fun call(method: String, bundle: Bundle?): Boolean {
        AppLog.i(TAG, "method: $method, mCardState = $cardState")
        if (seedingCard == null) {
            AppLog.e(TAG, "mContext not isInitialized")
            return false
        }
        return when (method) {
            API_ON_RETRY_CLICK -> {
                if (ClickThrottle.isBlockedFor(1000L)) {
                    AppLog.e(TAG, "double click")
                    return true
                }

                // Retry acts only in state 7, where it asks for the summary to be retried for
                // telCallId.
                if (cardState == 7) {
                    BusinessServiceLocator.getInstance().callServiceListener?.closeMutexDialogs()
                    FluidSummaryCardUiCallBack
                        .clickRetrySummary(telCallId)
                }

                TrackPanelUtil.trackPanelClick(callId, "summary_retry", "fluid_cloud_page")
                true
            }

            API_ON_CARD_CLICK -> {
                false
            }

            API_ON_CANCEL_CLICK -> {
                if (ClickThrottle.isBlockedFor(1000L)) {
                    AppLog.e(TAG, "double click")
                    return true
                }

                AppLog.d(TAG, "EVENT_CLICK_CANCEL:$method")

                // These three checks test one cardState, so at most one runs. State 9 stops the
                // summary, while states 7 and 8 close the global summary card found by telCallId.
                if (cardState == 9) {
                    BusinessServiceLocator.getInstance().callServiceListener?.closeMutexDialogs()
                    FluidSummaryCardUiCallBack
                        .stopSummary(telCallId)
                }

                if (cardState == 7) {
                    BusinessServiceLocator.getInstance().callServiceListener?.closeMutexDialogs()
                    FluidSummaryCardUiCallBack.findGlobalSummaryCard(telCallId)
                        ?.closeApplication(true)
                }

                if (cardState == 8) {
                    BusinessServiceLocator.getInstance().callServiceListener?.closeMutexDialogs()
                    FluidSummaryCardUiCallBack.findGlobalSummaryCard(telCallId)
                        ?.closeApplication(true)
                }

                TrackPanelUtil.trackPanelClick(callId, "summary_close", "fluid_cloud_page")
                true
            }

            else -> {
                AppLog.d(TAG, "call:method:$method")
                false
            }
        }
    }

    /**
     * Only a language change triggers work. Rebuilding the data re-reads the label strings, so the
     * text follows the new language.
     */
    override fun onConfigurationChange(newConfig: Configuration, isLanguageChange: Boolean) {
        AppLog.d(TAG, "onLanguageConfigurationChange $isLanguageChange")
        if (isLanguageChange) {
            updateCardOptions(cardState)
            initCardOptionsData()
            updateCardData()
        }
    }

    /**
     * Posting keeps card setup on the main thread, the same thread that runs handler ticks and
     * updateCardData blocks.
     */
    override fun onSeedlingCard(card: SeedlingCard, controller: SubtitleCardManager?) {
        AppLog.d(TAG, "onCardCreate()$card")
        ThreadUtils.postToMain { handleCardCreate(card, controller) }
    }

    companion object {
        private const val TAG = "StatusGlobalVoiceCard"
        private const val EVENT_SHOW_LOADING = 0x1000
        private const val PROGRESS_VALUE = "progress_value"
        private const val PAGE_ID_SUMMARY = "pages/index2"
        private const val API_ON_RETRY_CLICK = "onRetryClick"
        private const val API_ON_CARD_CLICK = "onCardClick"
        private const val API_ON_CANCEL_CLICK = "onCancelClick"

        /**
         * True for an active status while the combined card is not expanded.
         */
        private fun isSummaryHidden(s: Int) =
            SummaryCardDataBuilder.isActiveStatus(s) &&
            !SubtitleCardManager.instance.isCombineCardExpanded()

        /**
         * Summary status 0 uses the generating string; every other value is resolved by
         * ResourceUtils.
         */
        private fun getSummaryText(s: Int): String = if (s == 0) {
            AccessibilityApplication.getContext().getString(R.string.summary_state_geneating)
        } else ResourceUtils.getSummaryStatusString(s)

        /**
         * Cards are not shown on the lock-screen status bar. The hidden-summary override comes
         * last, so it replaces the earlier request-panel true and remind type 12 with false and 0.
         */
        fun createCardOptions(cardState: Int): SeedlingCardOptions = SeedlingCardOptions().apply {
            setRequestShowPanel(true)
            setMilestone(true)
            setGrade(4)
            setLockScreenShowHostMap(mapOf(SeedlingHostEnum.StatusBar to false))
            setPageId(PAGE_ID_SUMMARY)
            setRemindType(12)
            setCancelPanelActionConfig(
                if (SummaryCardDataBuilder.isFinishedStatus(cardState)) CancelPanelActionConfigEnum.Disappear
                else CancelPanelActionConfigEnum.Retract
            )
            if (isSummaryHidden(cardState)) {
                setRequestShowPanel(false)
                setRemindType(0)
            }
        }

        /**
         * Builds a standalone payload without touching any instance state. Progress is fixed at 0
         * of 90, and a background colour is added, unlike initCardOptionsData. The click action
         * receives telCallId, while the ids and buttons receive callId.
         */
        @Throws(JSONException::class)
        fun buildSummaryJson(
            cardState: Int, summaryStatus: Int, statusCode: Int, subStatusCode: Int,
            serviceId: String, callId: String, telCallId: String, iCallUiStatus: CallUiStatus
        ): JSONObject {
            val label: String = getSummaryText(summaryStatus)
            return JSONObject().apply {
                this.putClickAction(cardState, summaryStatus, telCallId, iCallUiStatus.count)
                this.putCapsuleAndLeftLogo(cardState, label, summaryStatus, true)
                this.putTextContent(label)
                this.putAdditionalInfo(SummaryCardDataBuilder.resolveTitle(statusCode, subStatusCode, cardState, iCallUiStatus.label))
                this.putServiceAndCallId(serviceId, callId)
                this.putCancelAndRetryButtons(cardState, false, callId, true)
                this.putStatusIcon(cardState, summaryStatus, true)
                this.putProgress(cardState, 0, 90)
                this.putCardBgColor()
            }
        }
    }
}
