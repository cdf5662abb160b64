/*
 * Serves a recommendation card through the seedling card framework and turns its start button into
 * the caption and summary flow. onCardCreate stores the card, and call acts only while a card is
 * stored and ClickThrottle does not block. The start work runs on the main thread. Depending on
 * the statement and summary-switch state, a start either begins the AI download, asks for overlay
 * permission, or opens the user-notice screen with a RecordSummaryListener binder that drives the
 * download once the notice is finished. onDestroy clears the card and the remembered last call
 * name.
 */
package com.coloros.accessibilityassistant

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.DownloadAiManager
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallEntranceData
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.VoipReceiverHelper
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ClickThrottle
import com.coloros.accessibilityassistant.utils.FreezeUtil
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.coloros.accessibilityassistant.widget.OverlayPermissionDialog
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.util.SeedlingTool
import com.oplus.summary.ISummaryPrivacyListener
import org.json.JSONObject
import subtitle.SubtitleImplRouter
import router.SubtitleService

class SmartAudioCommandCardProvider : SeedlingCardWidgetProvider() {
    companion object {
        private const val TAG = "MYSmartAudioCommandCardProvider"
        private const val KEY_IS_EXITED = "is_exited"
        private const val KEY_POLICY_NAME = "policy_name"
        private const val CARD_POLICY_NAME = "CAPTION_TRANSCRIPTION"
        private const val EVENT_CODE = 20104
        private const val EVENT_NAME = "INTENT"
        private const val INTENT_ID = 20121001
        private const val KEY_INTENT_ID = "intent_id"
        private const val EVENT_CLICK_START = "onStartButton"
        private const val DELAY_START_STATEMENT = 100L
    }

    /**
     * Set by onCardCreate and cleared by onDestroy. While it is null, call only forwards to super
     * and onConfigurationChanged skips the text refresh.
     */
    private var mSeedingCard: SeedlingCard? = null

    private var mOverlayPermissionDialog: OverlayPermissionDialog? = null
    /**
     * Every path returns super.call's result. The start work is posted to the main thread, so the
     * returned Bundle never reflects it. A method other than EVENT_CLICK_START passes the checks,
     * but the posted block does nothing for it.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        AppLog.debug(TAG, "call: method: $method")
        if (mSeedingCard == null) {
            AppLog.warn(TAG,"mContext not isInitialized")
            return super.call(method, arg, extras)
        }

        // When ClickThrottle reports a block, the whole start is skipped and only super.call runs.
        if (ClickThrottle.isBlocked()) {
            AppLog.warn(TAG, "call: isDuplicateClick")
            return super.call(method, arg, extras)
        } else {
            ThreadUtils.postToMain {
                if (method == EVENT_CLICK_START) {
                    // Pocket mode is turned off only if the last call name matches isWeChatPackage
                    // and the subtitle engine is not open. onDestroy uses the same test, but
                    // onShow drops the engine check.
                    if (VoipReceiverHelper.isWeChatPackage(CallEntranceData.getLastCallName()) &&
                        !ApplicationMutualExclusionControl.isSubtitleEngineOpen()
                    ) {
                        FreezeUtil.setPocketMode(false)
                    }
                    // The card panel is collapsed before any reporting, download or screen launch.
                    collapseCardPanel()
                    SummaryDataTrackReporter.reportEventClickRecommendCardOpen(CallEntranceData.getLastCallName())
                    SubtitleReporterOs14.reportEventWithFlag(
                        "5", flag = true)
                    // Branch choice, for example: statement not agreed and summary switch on
                    // starts the download at once with no notice screen. Statement agreed, or not
                    // agreed with the switch off, goes to the overlay check and then the notice
                    // screen.
                    if (!SubtitlePrefDb.isSubtitleStatementAgreed() &&
                        SettingUtils.getCallSummaryRealSwitchStatus()) {
                        SubtitlePrefDb.setCardExpanded(true)
                        val downloadAi =
                            SubtitleImplRouter.getRouter().getService() as SubtitleService?
                        downloadAi?.startDownload(
                            null, true, false)
                        SmartVoiceDataManger.syncRecommendSmartStatus()
                    } else {
                        val helper  = OverlayPermissionDialog.helper
                        // If overlay permission is missing, only the permission dialog is posted.
                        // The notice screen is not opened, so the user has to tap start again
                        // afterwards.
                        if (helper.needsOverlayPermission(AccessibilityApplication.sContext)) {
                            helper.postShowPermissionDialog()
                        } else {
                            // Closes any statement page still open (a local broadcast, as the
                            // tile's start sends it; no activity answers this action).
                            LocalBroadcastManager.getInstance(AccessibilityApplication.sContext).sendBroadcast(
                                Intent("com.coloros.accessibilityassistant.title.PrivacyPolicyActivity")
                                    .setPackage("com.coloros.accessibilityassistant"))
                            // The listener travels as a binder under "binder", together with
                            // "from" set to 7. This lets the notice screen report back through
                            // onRecordSummaryState.
                            val listener = RecordSummaryListener()
                            val bundle = Bundle()
                            bundle.putBinder("binder",listener)
                            bundle.putInt("from",7)
                            // The notice screen starts DELAY_START_STATEMENT (100 ms) after the
                            // close broadcast, so open statement pages close first.
                            ThreadUtils.postToMainDelayed(DELAY_START_STATEMENT) {
                                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from
                                // the application context, not an activity.
                                // FLAG_ACTIVITY_CLEAR_TASK replaces any task the notice screen
                                // already has, so only one copy shows.
                                val intent = Intent("action.oplus.accessibilityassistant.record.usernotice").apply {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    `package` = "com.coloros.accessibilityassistant"
                                    putExtras(bundle)
                                }
                                AccessibilityApplication.sContext.startActivity(intent)
                            }
                        }
                    }
                }
            }
            return super.call(method, arg, extras)
        }
    }

    /**
     * Sends a seedling intent for the accessibility command action with the END flag through
     * SeedlingTool, using the application context.
     */
    private fun collapseCardPanel() {
        val seedlingIntent = SeedlingIntent(
            action = "pantanal.intent.business.app.system.ACCESSIBILITY_COMMAND",
            flag = SeedlingIntentFlagEnum.END
        )
        SeedlingTool.sendSeedling(AccessibilityApplication.sContext, seedlingIntent)
    }

    /**
     * Only the latest card is kept, so a second create replaces the stored reference.
     */
    override fun onCardCreate(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onCardCreate: $seedlingCard")
        mSeedingCard = seedlingCard
    }

    override fun onSubscribed(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onSubscribed")
    }

    override fun onCardObserve(context: Context, clientName: String, cards: List<SeedlingCard>) {
        AppLog.debug(TAG, "onCardObserve")
    }

    override fun onShow(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onShow $seedlingCard")
        // The value returned by addRecommendCount is reported with the last call name, so each
        // show both updates and reports that count.
        val addRecommendCount = SmartVoiceDataManger.addRecommendCount()
        SummaryDataTrackReporter.reportEventShowRecommendCard(CallEntranceData.getLastCallName(), addRecommendCount)
        // Unlike call and onDestroy, this clears pocket mode whenever the package matches, whether
        // or not the subtitle engine is open.
        if (VoipReceiverHelper.isWeChatPackage(CallEntranceData.getLastCallName())) {
            FreezeUtil.setPocketMode(false)
        }
    }

    /**
     * Rebuilds the template texts (title, description and start label) from resources, so the card
     * follows a new locale or theme. Nothing is sent if no card is stored.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val seedingCard = mSeedingCard
        if (seedingCard != null) {
            AppLog.debug(TAG, "onConfigurationChanged: updateAllCardData")
            val templateData = JSONObject()
            templateData.put("title", ResourceUtils.getString(R.string.global_aigc_settings_title))
            templateData.put("addtional", ResourceUtils.getString(R.string.fluid_recommend_desc))
            templateData.put("start", ResourceUtils.getString(R.string.action_open))
            updateAllCardData(seedingCard, seedingCard.serviceInstanceId, templateData)
        }
    }

    override fun onHide(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onHide $seedlingCard")
    }

    override fun onUpdateData(context: Context, seedlingCard: SeedlingCard, data: Bundle) {
        AppLog.debug(TAG, "onUpdateData: $seedlingCard")
    }

    override fun onUnSubscribed(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onUnSubscribed")
    }

    override fun onDestroy(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onDestroy:$seedlingCard")
        // The card is cleared first, so later call invocations fall through to super until a new
        // card is created.
        mSeedingCard = null
        if (VoipReceiverHelper.isWeChatPackage(CallEntranceData.getLastCallName()) &&
            !ApplicationMutualExclusionControl.isSubtitleEngineOpen()) {
            FreezeUtil.setPocketMode(false)
        }
        // Resets the remembered call name so a later card or report does not reuse the name of
        // this call.
        CallEntranceData.setLastCallName("")
    }

    override fun onSizeChanged(context: Context, card: SeedlingCard, oldSize: Int, newSize: Int) {
        super.onSizeChanged(context, card, oldSize, newSize)
        AppLog.debug(TAG, "oldSize:$oldSize newSize:$newSize")
    }

    /**
     * Binder callback handed to the notice screen, which reports the notice state here. It reads
     * the agreement flag again on each callback instead of caching it.
     */
    class RecordSummaryListener : ISummaryPrivacyListener.Stub() {
        override fun onRecordSummaryState(bundle: Bundle?) {
            val isSubtitleStatementAgreed = SubtitlePrefDb.isSubtitleStatementAgreed()
            // A null bundle gives null, and the check against true below treats that the same as
            // not finished.
            val isFinished = bundle?.getBoolean("isFinished")
            AppLog.debug(TAG, "onRecordSummaryState: " +
                    "$isSubtitleStatementAgreed, isFinished = $isFinished")
            // The card is marked expanded whenever the statement is still not agreed, even if the
            // notice was not finished.
            if (!isSubtitleStatementAgreed) {
                SubtitlePrefDb.setCardExpanded(true)
            }
            if (!isSubtitleStatementAgreed &&
                isFinished == true) {
                // If call summary is supported, the download starts directly and the summary
                // switch is synced. Otherwise the privacy guide is checked first and the voice
                // plugin is downloaded. Only after that succeeds do startDownload and the switch
                // sync run. A failure at either stage shows the download_failed message.
                if (DownloadAiManager.isCallSummarySupported()) {
                    val downloadAi =
                        SubtitleImplRouter.getRouter().getService() as SubtitleService?
                    downloadAi?.startDownload(
                        null, true, false)
                    SettingUtils.syncSummarySwitchAsync()
                } else{
                    DownloadAiManager.checkPrivacyGuide(successCallback = { checkUpdate ->
                        AppLog.info(TAG, "checkDownload: checkUpdate = $checkUpdate")
                        DownloadAiManager.download(
                            R.string.export_download_ai_voice_plugin_message,
                            checkUpdate, successCallback = {
                                val downloadAi = SubtitleImplRouter.getRouter().getService()
                                        as SubtitleService?
                                downloadAi?.startDownload(
                                    null, true, false)
                                SettingUtils.syncSummarySwitchAsync()
                            }, failedCallback = {
                                ViewAnimUtils.showMessageByIdWithDuration(
                                    R.string.download_failed,R.drawable.global_logo)
                            })
                    }, failedCallback = {
                        ViewAnimUtils.showMessageByIdWithDuration(
                            R.string.download_failed,R.drawable.global_logo)
                    })
                }
            }
        }
    }
}
