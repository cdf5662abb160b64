/*
 * Keeps the JSON state of a combined recorder, summary and subtitle seedling card in step with
 * user clicks, and pushes that state to the card host through SubtitleCardManager. A click arrives
 * through call and is forwarded to CombineGlobalUIControl. Its integer result is routed to an
 * open, start or close handler, which flips the checked and disabled flags, rewrites button texts
 * and icons and the capsule's right slot, then pushes the whole cardData. onSeedlingCard must run
 * first: it stores the card and manager, builds the default data and options once, and starts a
 * heartbeat on the main looper. When no feature is on, a 6 second DelayTimer may close the card,
 * and after onCardDestroy a companion runnable checks 2 seconds later whether the whole service
 * may stop.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putCardBgColor
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putLoopState
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.GlobalSubtitleQueueManager
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryListener
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalDelayTaskManager
import com.coloros.accessibilityassistant.utils.AppInfoUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.DelayTimer
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.SelfProtectMonitor
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.widget.MutexPopupManager
import com.coloros.accessibilityassistant.aikit.common.base.ActivityStack
import com.coloros.accessibilityassistant.mixaudio.MixPromptAudioManager
import com.coloros.accessibilityassistant.utils.InstallNoteDialog
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * Listener for one combined card. Its heartbeat handler runs on the main looper, and realDestroy
 * and stopSelfRunnable in the companion are shared by every instance.
 */
class CombineGlobalVoiceCard : CallSummaryListener {
    /**
     * The string resources currently shown on the three buttons are kept as resource ids rather
     * than text, so onConfigurationChange can re-read them in a new language and keep each
     * button's current on or off wording.
     */
    private var recorderTextRes: Int = R.string.fluid_start_record2
    private var summaryTextRes: Int = R.string.fluid_start_ai_summary
    private var subtitleTextRes: Int = R.string.fluid_show_subtitle2

    private var context: Context? = null
    private var seedlingCard: SeedlingCard? = null
    private var cardOptions: SeedlingCardOptions? = null
    /**
     * The whole card payload. Every push sends this object, so a field written by one handler
     * stays until another handler overwrites it. It is replaced by buildDefaultData in
     * initCardOptions and by an empty object in onCardDestroy.
     */
    private var cardData: JSONObject = JSONObject()
    private var cardManager: SubtitleCardManager? = null
    /**
     * The checked flags record which features are on. They drive updateCapsuleIcon and
     * isNoOperation, and they decide which clicks onContentReceive re-sends.
     */
    private var recorderChecked = false
    private var summaryChecked = false
    private var subtitleChecked = false
    /**
     * pushCardState copies the disabled flags into the is_*_disable card fields. Each open or
     * close handler clears the two flags that belong to the other features.
     */
    private var soundDisabled = false
    private var summaryDisabled = false
    private var subtitleDisabled = false
    /**
     * Holds the last size passed to onSizeChanged and is -1 until the first call. startTimerJudge
     * starts the close timer only when this value is 7 or 0.
     */
    private var lastSize: Int = -1
    private var stopped = false
    /**
     * Handles heartbeat message 0x1010. Each delivery refreshes and then re-posts itself, so one
     * message stays pending while the card lives. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private val handler: Handler = Handler(Looper.getMainLooper()) {
        if (it.what == 0x1010) {
            refreshHeartbeat()
            scheduleHeartbeat()
        }
        false
    }

    /**
     * Created lazily on the first cancel or restart. After 6000 ms CloseTimerListener dismisses
     * dialogs and exits, unless cancelTimer or another restart comes first.
     */
    private val timer: DelayTimer by lazy {
        DelayTimer.create(
            "close_fluid", 6000L, CloseTimerListener(
                this
            )
        )
    }

    /**
     * True only when none of the three features is checked. This is one of the conditions
     * startTimerJudge needs before it starts the close timer.
     */
    private fun isNoOperation(): Boolean {
        AppLog.info(TAG, "[CombineGlobalVoiceCard] isHaveOperation $recorderChecked $summaryChecked $subtitleChecked")
        return !recorderChecked && !summaryChecked && !subtitleChecked
    }

    /**
     * The global argument is only logged, and every call cancels the same close timer. The open
     * handlers, and onSizeChanged with size 9, call it so that a card in use is not closed.
     */
    fun cancelTimer(global: Int) {
        AppLog.info(TAG, "[CombineGlobalVoiceCard] cancleTimer:$global")
        timer.cancel()
    }

    /**
     * Compares now with SubtitleCardManager.startTime in either direction through abs. Only when
     * the gap is 7,200,000 ms or more does it report a keep-alive event and, if the combined card
     * is inited, restart the heartbeat service with the current cardData and cardOptions. For
     * example, startTime 1,000 and now 7,201,000 pass the check. It runs before every
     * updateCardData push and on each heartbeat tick.
     */
    private fun refreshHeartbeat() {
        val currentTimeMillis = System.currentTimeMillis()
        val cardManager = SubtitleCardManager.instance
        if (abs(currentTimeMillis - cardManager.startTime) >= 2 * 60 * 60 * 1000L) {
            val isCombineCardInited = cardManager.isCombineCardInited()
            SummaryDataTrackReporter.reportEventCardKeepAlive(isCombineCardInited)
            if (isCombineCardInited) {
                AppLog.info(TAG, "updateHeartBeatService need alive")
                cardManager.startHeartbeatService(
                    AccessibilityApplication.getInstance(),
                    false,
                    cardData,
                    cardOptions
                )
            } else {
                AppLog.error(TAG, "updateHeartBeatService no need alive")
            }
        }
    }

    /**
     * A start result only switches the loop animation on and pushes. The checked flag and the
     * button text are left to onRecorderOpen.
     */
    private fun onRecorderStart() {
        AppLog.debug(TAG, "onRecorderStart, onRecorderOpen:$recorderChecked")
        cardData.putLoopState(true)
        updateCardData(true, false)
    }

    /**
     * Does nothing unless the recorder is checked, so a repeated close is ignored. It resets the
     * button to its start text and plain icon, re-enables summary and subtitle, and pushes without
     * a milestone.
     */
    private fun onRecorderClose() {
        AppLog.debug(TAG, "onRecorderClose :$recorderChecked")
        if (!recorderChecked) {
            return
        }
        recorderTextRes = R.string.fluid_start_record2
        cardData.put("sound_recorder", ResourceUtils.getString3(recorderTextRes))
        cardData.put("recorder_button_icon", "assets/images/sound_recorder_icon.svg")
        recorderChecked = false
        summaryDisabled = false
        subtitleDisabled = false
        updateCapsuleIcon()
        pushCardState(promaryMilestone = false)

        // The VoIP prompt audio is flushed only when this was the last feature on. While summary
        // or subtitle is still running it is left alone.
        if (!summaryChecked && !subtitleChecked) {
            MixPromptAudioManager.flushVoipPromptAudio()
        } else {
            AppLog.debug(TAG, "onRecorderClose, no need mix tip")
        }
    }

    /**
     * Mirrors onRecorderClose for subtitle. It ignores the call unless subtitle is checked, and
     * re-enables summary and the recorder.
     */
    private fun onSubtitleClose() {
        AppLog.debug(TAG, "onSubtitleClose mIsSubtitleChecked:$subtitleChecked")
        if (!subtitleChecked) {
            return
        }
        subtitleChecked = false
        summaryDisabled = false
        soundDisabled = false
        subtitleTextRes = R.string.fluid_show_subtitle2
        cardData.put("subtitle", ResourceUtils.getString3(subtitleTextRes))
        cardData.put("subtitle_button_icon", "assets/images/subtitle_icon.svg")
        updateCapsuleIcon()
        pushCardState(promaryMilestone = false)

        if (!summaryChecked && !recorderChecked) {
            MixPromptAudioManager.flushVoipPromptAudio()
        } else {
            AppLog.debug(TAG, "onSubtitleClose, no need mix tip")
        }
    }

    /**
     * Besides resetting the summary button, it hides the bottom section. Unlike the other close
     * handlers, it ends with startTimerJudge, so the card can schedule its auto close once
     * everything is off.
     */
    private fun onSummaryClose() {
        AppLog.debug(TAG, "onSummaryClose mIsSummaryChecked:$summaryChecked")
        if (!summaryChecked) {
            return
        }
        summaryTextRes = R.string.fluid_start_ai_summary
        cardData.put("summaring", ResourceUtils.getString3(summaryTextRes))
        cardData.put("summaring_button_icon", "assets/images/summary_icon.png")
        cardData.put("bottom_section_show", false)
        summaryChecked = false
        soundDisabled = false
        subtitleDisabled = false
        updateCapsuleIcon()
        pushCardState(promaryMilestone = false)

        if (!subtitleChecked && !recorderChecked) {
            MixPromptAudioManager.flushVoipPromptAudio()
        } else {
            AppLog.debug(TAG, "onSummaryClose, no need mix tip")
        }
        startTimerJudge(newSize = 0)
    }

    /**
     * Guarded by recorderChecked, so a second open result repeats no work. It cancels the close
     * timer first because the card is now in use.
     */
    private fun onRecorderOpen() {
        AppLog.debug(TAG, "onRecorderOpen onRecorderReady:$recorderChecked")
        if (recorderChecked) {
            return
        }
        cancelTimer(global = 0)
        cardData.put("recorder_button_icon", "assets/images/sound_recorder_icon_on.svg")
        recorderTextRes = R.string.fluid_stop_record
        cardData.put("sound_recorder", ResourceUtils.getString3(recorderTextRes))
        recorderChecked = true
        summaryDisabled = false
        subtitleDisabled = false
        updateCapsuleIcon()
        pushCardState(promaryMilestone = false)
        // Must come after the flag change, so the count in reportMixedStatus includes the
        // recorder.
        reportMixedStatus()
    }

    /**
     * The subtitle callback has no separate start result, so this handler also switches the loop
     * state on. It does so after updateCapsuleIcon, which resets the loop state to false, so true
     * is the value that gets pushed.
     */
    private fun onSubtitleOpen() {
        AppLog.debug(TAG, "onSubtitleClose mIsSubtitleChecked:$subtitleChecked")
        if (subtitleChecked) {
            return
        }
        cancelTimer(global = 0)
        subtitleChecked = true
        summaryDisabled = false
        soundDisabled = false
        subtitleTextRes = R.string.fluid_stop_subtitle
        cardData.put("subtitle", ResourceUtils.getString3(subtitleTextRes))
        cardData.put("subtitle_button_icon", "assets/images/subtitle_icon_on.svg")
        updateCapsuleIcon()
        cardData.putLoopState(true)
        pushCardState(promaryMilestone = false)
        reportMixedStatus()
    }

    /**
     * global is passed through as the milestone flag, and call always passes true. This makes
     * opening summary the only handler transition pushed as a milestone.
     */
    private fun onSummaryReady(global: Boolean) {
        AppLog.debug(TAG, "onSummaryReady mIsSummaryChecked:$summaryChecked")
        if (summaryChecked) {
            return
        }
        cancelTimer(global = 0)
        cardData.put("summaring_button_icon", "assets/images/summary_icon_on_2.png")
        cardData.put("bottom_section_show", false)
        summaryTextRes = R.string.fluid_stop_ai_summary2
        cardData.put("summaring", ResourceUtils.getString3(summaryTextRes))
        summaryChecked = true
        soundDisabled = false
        subtitleDisabled = false
        updateCapsuleIcon()
        pushCardState(global)
        reportMixedStatus()
    }

    /**
     * Like onRecorderStart, it only switches the loop on and pushes, leaving the flags to
     * onSummaryReady.
     */
    private fun onSummaryStart() {
        AppLog.debug(TAG, "onSummaryStart mIsSummaryChecked:$summaryChecked")
        cardData.putLoopState(true)
        updateCardData(true, false)
    }

    /**
     * Counts the checked flags and reports only when two or three are on. For example, recorder
     * and subtitle on with summary off gives a count of 2 and a report of (true, false, true).
     */
    private fun reportMixedStatus() {
        val listOf = listOf(recorderChecked, summaryChecked, subtitleChecked)
        val mutableList: MutableList<Boolean> = ArrayList()
        for (bool in listOf) {
            if (bool) {
                mutableList.add(bool)
            }
        }
        if (mutableList.size >= 2) {
            SummaryDataTrackReporter.reportMultipleFunctionStart(recorderChecked, summaryChecked, subtitleChecked)
        }
    }

    /**
     * Closes dialogs in two ways: a local in-process broadcast on the close action, limited to
     * this package, and a direct call to InstallNoteDialog.
     */
    private fun dismissDialog() {
        LocalBroadcastManager.getInstance(AccessibilityApplication.getInstance())
            .sendBroadcast(Intent("action.oplus.accessibilityassistant.dialog.close").setPackage("com.coloros.accessibilityassistant"))
        InstallNoteDialog.dismissIfShowing()
    }

    /**
     * Chooses the capsule's right slot from the three flags. With nothing on, it shows the status
     * text. Combinations are tested from all three down to pairs before singles, so a pair never
     * falls into a single branch. Combined icons use the round-rectangle shape and single icons
     * use the circle. For example, recorder and subtitle on with summary off skips the first two
     * branches and shows combine_subtitle_sound.svg.
     */
    private fun updateCapsuleIcon() {
        if (!recorderChecked && !summaryChecked && !subtitleChecked) {
            showRightStatus()
            return
        }

        when {
            recorderChecked && summaryChecked && subtitleChecked ->
                showRightLogo("assets/images/combine_subtitle_record_summary.png", true)

            recorderChecked && summaryChecked ->
                showRightLogo("assets/images/combine_record_summary.png", true)

            recorderChecked && subtitleChecked ->
                showRightLogo("assets/images/combine_subtitle_sound.svg", true)

            summaryChecked && subtitleChecked ->
                showRightLogo("assets/images/combine_subtitle_summary.png", true)

            recorderChecked -> showRightLogo("assets/images/capsule_sound_recorder_icon.svg", false)
            summaryChecked -> showRightLogo("assets/images/capsule_summary_icon.png", false)
            else -> showRightLogo("assets/images/capsule_subtitle_icon.svg", false)
        }
    }

    /**
     * Consumes a one-shot auto-start request stored in CallEntranceData. The request is cleared
     * before any check, so it never fires twice. The matching click is then simulated through call
     * with the request's extra bundle, unless that feature is disabled or already checked.
     */
    private fun autoStartFunction() {
        val callEntrance = CallEntranceData
        val callBack = callEntrance.getSummaryClickCallBack()?.extraBundle
        AppLog.info(TAG, "checkAutoRecord, mIsSoundRecorderDisable ${callEntrance.getSummaryClickCallBack()?.autoStartFunction}")

        when (callEntrance.getSummaryClickCallBack()?.autoStartFunction) {
            FluidCardType.RECORDER -> {
                callEntrance.setSummaryClickCallBack(null)
                if (soundDisabled) {
                    AppLog.info(TAG, "checkAutoRecord, mIsSoundRecorderDisable")
                    return
                } else if (recorderChecked) {
                    AppLog.info(TAG, "checkAutoFunction, something has checked, conflict!")
                    return
                } else {
                    AppLog.debug(TAG, "checkAutoFunction recorder true")
                    call("onRecorderClick", callBack)
                    // Only the recorder path reports an auto-start event.
                    SummaryDataTrackReporter.reportEventAutoRecordStart(null)
                }
            }

            FluidCardType.SUMMARY -> {
                callEntrance.setSummaryClickCallBack(null)
                if (summaryDisabled) {
                    AppLog.info(TAG, "checkAutoFunction, mIsSummaryDisable")
                    return
                } else if (summaryChecked) {
                    AppLog.info(TAG, "checkAutoFunction, something has checked, conflict!")
                    return
                } else {
                    AppLog.debug(TAG, "checkAutoFunction summary true")
                    call("onSummaryClick", callBack)
                }
            }

            FluidCardType.SUBTITLE -> {
                callEntrance.setSummaryClickCallBack(null)
                if (subtitleDisabled) {
                    AppLog.info(TAG, "checkAutoRecord, mIsSubtitleDisable")
                    return
                } else if (subtitleChecked) {
                    AppLog.info(TAG, "checkAutoFunction, something has checked, conflict!")
                    return
                } else {
                    AppLog.debug(TAG, "checkAutoFunction subtitle true")
                    call("onSubtitleClick", callBack)
                }
            }

            else -> {}
        }
    }

    /**
     * Used when nothing is checked. It hides the right logo, shows the settings title text and
     * stops the loop.
     */
    private fun showRightStatus() {
        cardData.put("right_logo_show", false)
        cardData.put("right_status_show", true)
        cardData.putLoopState(false)
        cardData.put("right_status_text", ResourceUtils.getString3(R.string.global_aigc_settings_title))
    }

    /**
     * status picks the icon shape: true for combination icons and false for single icons. It also
     * resets the loop state, which callers that need the loop must set again afterwards.
     */
    private fun showRightLogo(path: String, status: Boolean) {
        cardData.put("right_logo_show", true)
        cardData.put("right_status_show", false)
        cardData.put("capsule_right_logo", path)
        cardData.putLoopState(false)
        if (status) {
            cardData.put("icon_shape_style", "round-rectangle")
        } else {
            cardData.put("icon_shape_style", "circle")
        }
    }

    /**
     * Copies all six flags into cardData just before a push, so the card always receives them
     * together. promaryMilestone becomes the options' milestone for this push.
     */
    private fun pushCardState(promaryMilestone: Boolean) {
        val jsonObject = cardData
        //functionButton
        jsonObject.put("is_sound_disable", soundDisabled)
        jsonObject.put("is_summary_disable", summaryDisabled)
        jsonObject.put("is_sound_checked", recorderChecked)
        jsonObject.put("is_summary_checked", summaryChecked)
        jsonObject.put("is_subtitle_checked", subtitleChecked)
        jsonObject.put("is_subtitle_disable", subtitleDisabled)
        updateCardData(true, promaryMilestone)
    }

    /**
     * Every push passes through here in a fixed order: the heartbeat check, then the milestone on
     * the shared options, then a full data update. The milestone step is skipped when options are
     * null. When the card is null, for example after onCardDestroy, only the log and the heartbeat
     * check run.
     */
    private fun updateCardData(operate: Boolean, promaryMilestone: Boolean) {
        AppLog.debug(TAG, "updateCardData:" + this.cardOptions)
        refreshHeartbeat()
        cardOptions?.setMilestone(promaryMilestone)
        this.seedlingCard?.let {
            cardManager?.updateAllData(it, cardData, cardOptions, operate)
        }
    }

    /**
     * Only sizes 7, 9 and 0 have effects; any other size is just recorded. lastSize is stored
     * before startTimerJudge runs because that method reads it. Subject to its other conditions,
     * size 7 therefore restarts the timer, while size 0 starts it only if it is not already
     * running.
     */
    fun onSizeChanged(seedlingCard: SeedlingCard, oldSize: Int, newSize: Int) {
        AppLog.info(TAG, "onSizeChanged newSize:$newSize")
        this.lastSize = newSize

        if (newSize == 7) {
            SubtitleCardManager.instance.setCombineCardExpanded(false)
            startTimerJudge(newSize = 0)
        }

        if (newSize == 9) {
            SubtitleCardManager.instance.setCombineCardExpanded(true)
            cancelTimer(global = 0)
        }

        if (newSize == 0) {
            startTimerJudge(newSize = 0)
        }
    }

    /**
     * On a language change, it rebuilds every localized text from the stored resource ids, so
     * buttons keep their current on or off wording. The push and the forward to
     * CombineGlobalUIControl happen on any configuration change.
     */
    override fun onConfigurationChange(newConfig: Configuration, languageChanged: Boolean) {
        AppLog.debug(TAG, "onLanguageConfigurationChange $languageChanged")
        if (languageChanged) {
            cardData.apply {
                put("right_status_text", ResourceUtils.getString3(R.string.global_aigc_settings_title))
                put("head_title", ResourceUtils.getString3(R.string.global_aigc_settings_title))
                put("sound_recorder", ResourceUtils.getString3(recorderTextRes))
                put("summaring", ResourceUtils.getString3(summaryTextRes))
                put("subtitle", ResourceUtils.getString3(subtitleTextRes))
                put("additional_info", ResourceUtils.getString3(R.string.voice_summary_v1))
                put("setting_description", ResourceUtils.getString3(R.string.cd_subtitle_set))
                put("close_description", ResourceUtils.getString3(R.string.close))
            }
        }
        updateCardData(true, false)
        CombineGlobalUIControl.instance.onConfigurationChanged(newConfig)
    }

    /**
     * Re-applies the show-panel, milestone, grade and remind settings on the options, then does a
     * full push. It bypasses updateCardData, so no heartbeat check runs here.
     */
    override fun onStart() {
        cardOptions?.setRequestShowPanel(true)
        cardOptions?.setMilestone(true)
        cardOptions?.setGrade(4)
        cardOptions?.setRemindType(12)
        seedlingCard?.let {
            cardManager?.updateAllData(it, cardData, cardOptions, true)
        }
    }

    /**
     * Removes a pending stop-service check and the pending heartbeat message.
     */
    override fun onStop() {
        AppLog.debug(TAG, "stopProcess")
        stopped = true
        ThreadUtils.removeFromMain(stopSelfRunnable)
        handler.removeMessages(0x1010)
    }

    /**
     * Sets the shared realDestroy flag and posts stopSelfRunnable 2 seconds out, removing any
     * earlier post first so only one check is pending. It then drops the options, data and card.
     * Later pushes do nothing until onSeedlingCard runs again and initCardOptions builds new
     * defaults.
     */
    fun onCardDestroy(seedlingCard: SeedlingCard) {
        realDestroy.set(true)
        ThreadUtils.removeFromMain(stopSelfRunnable)
        val z = ApplicationMutualExclusionControl.isSubtitleEngineSaving()
        AppLog.info(TAG, "onDestroy getRealShow:$z")
        ThreadUtils.postToMainDelayed(2000L, stopSelfRunnable)
        cardOptions = null
        cardData = JSONObject()
        this.seedlingCard = null

        handler.removeMessages(0x1010)
    }

    /**
     * Entry point for a new card. Clearing realDestroy and removing the posted runnable cancels a
     * stop started by an earlier onCardDestroy. The card and manager are stored before
     * autoStartFunction because the auto start goes through call, which returns false while
     * seedlingCard is null.
     */
    override fun onSeedlingCard(seedlingCard: SeedlingCard, cardManager: SubtitleCardManager?) {
        AppLog.debug(TAG, "onCardCreate()$seedlingCard")
        context = AccessibilityApplication.getInstance()
        this.seedlingCard = seedlingCard
        realDestroy.set(false)
        ThreadUtils.removeFromMain(stopSelfRunnable)
        this.cardManager = cardManager
        initCardOptions()
        autoStartFunction()
        scheduleHeartbeat()
    }

    /**
     * Public entry to the same one-shot auto-start check that onSeedlingCard runs.
     */
    fun startAutoFunction() {
        autoStartFunction()
    }

    /**
     * A set bit re-sends the click only for a feature that is already checked, so this path can
     * turn features off but never on. Each bit is tested on its own. For example, status 6 with
     * both recorder and subtitle checked sends two clicks.
     */
    override fun onContentReceive(status: Int, index: Int, x: Int, y: Int, svgArrayStr: Bundle?, id: String) {
        AppLog.debug(TAG, "onContentReceive status:$status")
        // status bits: 2 recorder, 4 subtitle, 1 summary
        if (status and 2 == 2 && recorderChecked) {
            call("onRecorderClick", svgArrayStr)
        }
        if (status and 4 == 4 && subtitleChecked) {
            call("onSubtitleClick", svgArrayStr)
        }
        if (status and 1 == 1 && summaryChecked) {
            call("onSummaryClick", svgArrayStr)
        }
    }

    /**
     * Returns false and does nothing until onSeedlingCard has stored a card. Known methods return
     * true once dispatched, and unknown ones fall through to false. The checked flag passed to
     * CombineGlobalUIControl is its input for the click, and the result code it returns picks the
     * local handler.
     */
    override fun call(method: String, extras: Bundle?): Boolean {
        AppLog.debug(TAG, "call: method= $method  extras= $extras")
        if (seedlingCard == null) {
            AppLog.debug(TAG, "mContext not isInitialized")
            return false
        }
        AppLog.debug(TAG, "method:$method")
        when (method) {
            "onRecorderClick" -> {
                dismissDialog()
                CombineGlobalUIControl.instance.onClickRecordBtn(
                    recorderChecked,
                    extras
                ) {
                    // Result codes other than -1, 0 and 4 leave the card state unchanged.
                    when (it) {
                        -1 -> {
                            onRecorderOpen()
                        }
                        0 -> {
                            onRecorderStart()

                        }
                        4 -> {
                            onRecorderClose()
                        }
                        else -> {
                        }
                    }
                }
                return true
            }
            "onSummaryClick" -> {
                dismissDialog()
                CombineGlobalUIControl.instance.onClickSummaryBtn(
                    summaryChecked,
                    extras
                ) {
                    when (it) {
                        -1 -> {
                            onSummaryReady(true)
                        }
                        0 -> {
                            onSummaryStart()
                        }
                        4 -> {
                            onSummaryClose()
                        }
                        else -> {
                        }
                    }
                }
                return true
            }
            "onCloseClick" -> {
                dismissDialog()
                MutexPopupManager.dialog?.dismiss()
                // CloseClickCallback clears the keyguard subtitle setting only when exitApp
                // reports 1.
                CombineGlobalUIControl.instance.exitApp(CloseClickCallback)
                return true
            }
            "onSubtitleClick" -> {
                dismissDialog()
                CombineGlobalUIControl.instance.onClickSubtitleBtn(
                    subtitleChecked,
                    extras
                ) {
                    // Subtitle has no -1 case, so code 0 goes straight to onSubtitleOpen.
                    when (it) {
                        0 -> {
                            onSubtitleOpen()
                        }
                        4 -> {
                            onSubtitleClose()
                        }
                        else -> {
                        }
                    }
                }
                return true
            }
        }
        AppLog.debug(TAG, "call:method:$method")
        return false
    }

    /**
     * Builds data and options only when options are null, which happens on the first card or after
     * onCardDestroy. A repeated onSeedlingCard for a live card keeps the current state.
     */
    private fun initCardOptions() {
        if (this.cardOptions == null) {
            AppLog.debug(TAG, "initCardOptionsData")
            this.cardData = buildDefaultData()
            this.cardOptions = createCardOptions(true)
        }
    }

    /**
     * Removing any queued message first keeps a single pending heartbeat. The next tick comes
     * 7,200,000 ms (two hours) later.
     */
    private fun scheduleHeartbeat() {
        handler.removeMessages(0x1010)
        handler.sendMessageDelayed(
            Message.obtain().apply { what = 0x1010 },
            2 * 60 * 60 * 1000L
        )
    }

    /**
     * Starts the close timer only when global recording and global subtitle are both off, nothing
     * on this card is checked, and the mutex dialog is absent or not showing. A newSize of 1
     * ignores the dialog; any other value, including the 0 callers pass here, does not. If those
     * hold, lastSize 7 always restarts the timer, and lastSize 0 starts it only when it is not
     * running, so repeated checks do not push back a running countdown. lastSize -1 or 9 never
     * starts it.
     */
    fun startTimerJudge(newSize: Int) {
        AppLog.info(TAG, "[CombineGlobalVoiceCard] startTimerJudge=$newSize newSizeRecord=$lastSize")
        val isShowing = MutexPopupManager.dialog?.isShowing
        //全局录音的状态没有开启
        val recordSuccess = ! ApplicationMutualExclusionControl.isGlobalRecordRunning(false, null)
        //全局字幕状态没有开启
        val subtitleSuccess = ! ApplicationMutualExclusionControl.isGlobalSubtitleOpen(false, null)
        AppLog.info(TAG, "[CombineGlobalVoiceCard] recordSuccess = $recordSuccess, subtitleSuccess = $subtitleSuccess")

        var switchSize = isShowing
        if (newSize == 1) {
            switchSize = false
        }

        if (recordSuccess && subtitleSuccess &&  isNoOperation() && switchSize != true) {
            if (this.lastSize == 7) {
                AppLog.info(TAG, "[CombineGlobalVoiceCard] startTimer")
                timer.restart()
            } else if (this.lastSize == 0 && !timer.isRunning()) {
                AppLog.info(TAG, "[CombineGlobalVoiceCard] startTimer")
                timer.restart()
            }
        }
    }

    companion object {
        private const val TAG = "CombineGlobalVoiceCard"

        /**
         * Shared across instances. It is set by onCardDestroy and cleared by onSeedlingCard, so
         * the delayed runnable acts only if no new card has appeared in the meantime.
         */
        private val realDestroy = AtomicBoolean(false)

        /**
         * Runs 2 seconds after onCardDestroy. It stops the service only when stopping is allowed,
         * the app is the only foreground activity and the activity stack is empty. If stopping is
         * allowed but those UI checks fail, it only clears the global subtitle queue.
         */
        private val stopSelfRunnable: Runnable = Runnable {
            val get = realDestroy.get()
            AppLog.info(TAG, "onDestroy() mRealDestroy$get")
            if (get) {
                val isStopAllowed = isStopAllowed()
                val isOnForegrounApp = CommonUtil.isOnlyForegroundActivity()
                val isEmpty = ActivityStack.isEmpty()
                AppLog.info(TAG, "realDestroy: $isStopAllowed, $isOnForegrounApp, $isEmpty")
                if (isStopAllowed && isOnForegrounApp && isEmpty) {
                    AppLog.info(TAG, "stopSelf")
                    stopService()
                } else if (isStopAllowed) {
                    GlobalSubtitleQueueManager.clearAll()
                }
            }
        }

        /**
         * Stopping is refused while any global delay task is queued, while call summary or global
         * summary is running, while isRtAsrOpen is true, or while the self-protect monitor
         * contains accessibility.
         */
        private fun isStopAllowed(): Boolean {
            if (!GlobalDelayTaskManager.isTaskMapEmpty()) {
                return false
            }
            return !(ApplicationMutualExclusionControl.isCallSummaryOpen() ||
                    ApplicationMutualExclusionControl.isGlobalSummaryRunning(false, null) ||
                    ApplicationMutualExclusionControl.isRtAsrOpen() ||
                    SelfProtectMonitor.protectContainsAccessibility())
        }

        private fun stopService() {
            AppLog.debug(TAG, "stopSelf")
            AppInfoUtils.stopSelf()
        }

        /**
         * Lets other code cancel a pending stop check, the same removal that onSeedlingCard and
         * onStop perform.
         */
        fun removeStopSelf() {
            AppLog.debug(TAG, "removeStopSelf()")
            ThreadUtils.removeFromMain(stopSelfRunnable)
        }

        /**
         * Builds the default payload for a new card: nothing checked, status text shown instead of
         * a right logo, loop off and timer text 00:00. The summary button is shown and enabled
         * only when call summary is supported; otherwise it is hidden and is_summary_disable
         * starts true.
         */
        fun buildDefaultData(): JSONObject {
            AppLog.debug(TAG, "buildDefaultData()")
            val cardData = JSONObject()
            cardData.put("capsule_left_logo", "assets/images/logo.svg")
            cardData.put("left_logo_lottie", "assets/lottie/icon.json")
            cardData.put("right_logo_show", false)
            cardData.put("progress_value", 0)
            cardData.put("capsule_right_logo", "assets/images/logo.svg")
            //state
            cardData.put("right_status_show", true)
            cardData.put("right_status_text", ResourceUtils.getString3(R.string.global_aigc_settings_title))
            //mainButton
            cardData.put("head_icon", "assets/images/logo.svg")
            cardData.put("head_title", ResourceUtils.getString3(R.string.global_aigc_settings_title))
            cardData.put("setting_button_icon", "assets/images/setting.svg")
            cardData.put("setting_description", ResourceUtils.getString3(R.string.cd_subtitle_set))
            cardData.put("close_button_icon", "assets/images/close.svg")
            cardData.put("close_description", ResourceUtils.getString3(R.string.close))
            //functionButton
            cardData.put("sound_recorder", ResourceUtils.getString3(R.string.fluid_start_record2))
            cardData.put("recorder_button_icon", "assets/images/sound_recorder_icon.svg")
            cardData.put("summaring", ResourceUtils.getString3(R.string.fluid_start_ai_summary))
            cardData.put("summaring_button_icon", "assets/images/summary_icon.png")
            cardData.put("subtitle", ResourceUtils.getString3(R.string.fluid_show_subtitle2))
            cardData.put("subtitle_button_icon", "assets/images/subtitle_icon.svg")
            cardData.put("is_sound_disable", false)
            val z = SettingUtils.isCallSummarySupported()
            cardData.put("summary_btn_show", z)
            cardData.put("is_summary_disable", !z)
            cardData.put("is_summary_checked", false)
            cardData.put("is_subtitle_checked", false)
            cardData.put("is_subtitle_disable", false)
            //bottomContent
            cardData.put("bottom_section_show", false)
            cardData.put("additional_info", ResourceUtils.getString3(R.string.voice_summary_v1))
            cardData.put("time_count", "00:00")
            cardData.put("switch_button_icon", "assets/images/switch_to.svg")
            cardData.put("scrop_button_icon", "assets/images/scrop_screen.svg")
            cardData.put("mark_button_icon", "assets/images/mark.svg")
            //loop
            cardData.putLoopState(false)
            //cardBgColor
            cardData.putCardBgColor()
            return cardData
        }

        /**
         * CloseClickCallback and DismissCallback behave the same way. The close button passes the
         * first to exitApp, and the timer expiry passes the second.
         */
        private object CloseClickCallback : (Int) -> Unit {
            override fun invoke(result: Int) {
                if (result == 1) {
                    SettingUtils.clearSubtitleOnKeyguardLocked()
                }
            }
        }

        private object DismissCallback : (Int) -> Unit {
            override fun invoke(result: Int) {
                if (result == 1) {
                    SettingUtils.clearSubtitleOnKeyguardLocked()
                }
            }
        }

        /**
         * z sets whether the first push is a milestone, and initCardOptions passes true. On the
         * lock screen, the status bar host is turned off.
         */
        private fun createCardOptions(z: Boolean): SeedlingCardOptions {
            val cardOptions = SeedlingCardOptions()
            //主动拉起
            cardOptions.setRequestShowPanel(true)
            //主动上屏
            cardOptions.setMilestone(z)
            cardOptions.setGrade(4)
            cardOptions.setLockScreenShowHostMap(
                mapOf(SeedlingHostEnum.StatusBar to false)
            )
            cardOptions.setPageId("pages/index")
            cardOptions.setRemindType(12)
            return cardOptions
        }
    }

    /**
     * Receives the close timer's events. When the timer fires it closes dialogs and exits the
     * combined UI; a cancellation only logs.
     */
    private class CloseTimerListener(private val card: CombineGlobalVoiceCard) : DelayTimer.TimerListener {
        override fun onTimerFired(timerTag: String) {
            AppLog.debug(TAG, "[CombineGlobalVoiceCard] onTimerFinished:$timerTag")
            card.dismissDialog()
            CombineGlobalUIControl.instance.exitApp(DismissCallback)
        }

        override fun onTimerCancelled(timerTag: String) {
            AppLog.debug(TAG, "[CombineGlobalVoiceCard] onTimerCancelled:$timerTag")
        }
    }
}
