/*
 * Stands in for a floating subtitle window by driving the combined subtitle card through
 * SubtitleCardManager, and leaves most display callbacks empty. show leads to showCombinatorCard,
 * which marks the subtitle as shown and then clears conflicts first. An open call-summary panel is
 * stopped and the card is created after a 500 ms delay. Other mutually exclusive features trigger
 * a dialog, where agreeing creates the card and declining removes the card view and stops
 * recording. With no conflict, the card is created at once. createCombinatorCard only continues
 * when the combined card is not yet initialized; it then collapses any existing card and calls
 * createPanel.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.content.Context
import android.view.View
import android.widget.TextView
import business.BusinessBinderSet
import business.BusinessServiceLocator
import card.CardInterface
import card.CardManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.aikit.common.utils.runOnBackground
import com.coloros.accessibilityassistant.repository.SubtitleDataPool
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio.AudioRecordingHelper
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AudioPermissionHelper
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.widget.AgreementDialogController

open class SubTitleCardProxyView(context: Context) : SubTitleBaseView(context) {


    /**
     * Created on first use by getSubtitleMutexDialog and kept afterwards; hide only resets it.
     */
    private var subtitleMutexDialog: AgreementDialogController? = null

    private var errorView: SubtitleErrorView = SubtitleErrorView(context)

    private fun getSubtitleMutexDialog(): AgreementDialogController? {
        if (subtitleMutexDialog == null) {
            subtitleMutexDialog = AgreementDialogController()
        }
        return subtitleMutexDialog
    }

    //实时字幕当前是否展示过
    private var panelVisible = false

    //实时字幕浮窗当前是否存在
    private var subtitleShown = false

    override fun getPosition(): Float {
        return 0F
    }

    /** The card stands for the window: showing it asks for the combined card */
    override fun show(initialX: Float, gravity: Int, isCallMode: Boolean, isCallSource: Boolean) {
        // The card is always requested with forceExpandCard and needChangeExpandStatus both false,
        // so the stored expanded state is left as it is.
        showCombinatorCard(initialX, gravity, false, false)
    }

    /** The card shows no loading of its own */
    override fun hideLoading() {}

    /**
     * Expansion reflects the combined card, not this view.
     */
    override fun isExpanded(): Boolean = SubtitleCardManager.instance.isCombineCardExpanded()

    companion object {
        private const val TAG = "SubTitleCardProxyView"

        /**
         * 开始设置与创建
         */
        fun createPanel(forceExpandCard: Boolean) {
            // 尝试初始化引擎
            runOnBackground {
                // The service check and restart run on a background thread, while the panel
                // display and permission request below proceed on the caller's thread without
                // waiting for them.
                if (TranslateClients.getTranslateEngine().isServiceDead()) {
                    TranslateClients.getTranslateEngine().startTranslationService()
                }
            }
            AppLog.info(TAG, "SubTitleCardProxyView: createPanel")
            SubtitleCardManager.instance.showPanel(
                AccessibilityApplication.getInstance(), forceExpandCard = forceExpandCard
            )
            // If the user refuses audio permission, subtitles are switched off entirely.
            AudioPermissionHelper.requestAudioPermission { doAllow ->
                if (!doAllow) {
                    SubtitleViewManager.instance.switchSubtitle(false)
                }
            }

        }

        /**
         * 创建后更新ui数据
         */
        fun updateDataAfterCreated() {
            AppLog.debug(TAG, "updateDataAfterCreated")
            SubtitleCardManager.instance.refreshCardData()
        }

    }

    override fun updateContent(content: List<SubtitleItem>, differ: Boolean) {}

    /**
     * True from showCombinatorCard until hide, so callers get the floating window's presence, not real
     * scrolling.
     */
    override fun isScrolling(): Boolean {
        return subtitleShown
    }

    fun updateView() {
    }

    override fun hide() {
        // Resets the dialog controller without discarding it, and clears subtitleShown so
        // isScrolling reports false from here on.
        subtitleMutexDialog?.resetController()
        subtitleShown = false
    }

    override fun clearContent() {
        AppLog.debug(TAG, "updateView()")
    }

    fun removeAllSubViews() {
        AppLog.debug(TAG, "removeAllSubViews()")
    }

    override fun scrollToEnd() {
        AppLog.debug(TAG, "rollbackSave()")
    }

    override fun showEmpty() {}

    fun showCombinatorCard(velocityX: Float, velocityY: Int, forceExpandCard: Boolean,needChangeExpandStatus: Boolean) {
        // Set before any branch, so it stays true even when the dialog is later declined, until
        // hide runs.
        subtitleShown = true
        // When the call-summary panel is open, its save-note notice is suppressed and the panel is
        // stopped first. The card is then created 500 ms later through ThreadUtils.replaceOnMain.
        if (ApplicationMutualExclusionControl.isPanelOpen()) {
            AppLog.info(TAG,"SubTitleCardProxyView show: has call summary panel show")
            val callingBusiness: BusinessBinderSet? =
                BusinessServiceLocator.getInstance().getBinderSet()
            if (callingBusiness != null) {
                AppLog.info(TAG,"SubTitleCardProxyView show: callingSetDoNotNoticeSaveNoteSuccess")
                callingBusiness.setDoNotNoticeSaveNoteSuccess()
                callingBusiness.stopPanel()
            }
            ThreadUtils.replaceOnMain(500L) {
                createCombinatorCard(forceExpandCard, needChangeExpandStatus)
            }
        } else {
            // The state of the mutually exclusive features, leaving the subtitle feature itself
            // out.
            val mutexStatus = ApplicationMutualExclusionControl.buildStateExcludingSubtitle(false)
            if (mutexStatus.isAnyOpen()) {// 有互斥功能开启，弹窗提示关闭
               getSubtitleMutexDialog()?.let {mutexDialog ->
                    mutexDialog.setFlags(forceExpandCard, needChangeExpandStatus)
                    mutexDialog.showMutexDialog(mutexStatus, agreeMethod = {
                        ThreadUtils.replaceOnMain(500L) {
                            createCombinatorCard(forceExpandCard, needChangeExpandStatus)
                            mutexDialog.resetState()
                        }
                    }, disAgreeMethod = {//取消不展示
                        SubtitleViewManager.instance.removeCardView()
                        AudioRecordingHelper.setRecordingActive(false)
                        mutexDialog.resetState()
                    })
                }
            } else {
                createCombinatorCard(forceExpandCard, needChangeExpandStatus)
            }
        }
    }

    /**
     * Only acts when a mutex dialog exists. It asks for agreement again, with the same outcomes as
     * the first prompt: agreeing creates the card, and declining removes the card view and stops
     * recording, each followed by a dialog reset.
     */
    fun onConfigurationChange() {
        AppLog.debug(TAG, "SubTitleCardProxyView: onConfigurationChange")
        subtitleMutexDialog?.run {
            requestAgreement(false, agreeMethod = {
                createCombinatorCard(isVisible, isChecked)
                resetState()
            }, disAgreeMethod = {
                SubtitleViewManager.instance.removeCardView()
                AudioRecordingHelper.setRecordingActive(false)
                resetState()
            })
        } ?:AppLog.info(TAG, "onConfigurationChange： sceneName is null")
    }

    /**
     * Both error text views come from the SubtitleErrorView this proxy creates at construction.
     */
    override fun getErrorTextView(): TextView = errorView.mErrorTextView

    override fun getTryFailTextView(): TextView = errorView.mFailTextView

    override fun getAutoTextView(): View? = null

    /**
     * Open so subclasses can add to it; by default it only asks the card manager to refresh the
     * card data.
     */
    open fun updateAfterCreated() {
        updateDataAfterCreated()
    }

    override fun showError() {

    }

    override fun updateErrorContent(number: Int, end: Boolean) {

    }

    override fun isSelectionMode(): Boolean = panelVisible

    private fun createCombinatorCard(forceExpandCard: Boolean,needChangeExpandStatus: Boolean) {
        AppLog.info(TAG,"createCombinatorCard: createPanel")
        // Guard against building the card twice: if it is already initialized, the call only logs
        // an error.
        if (!SubtitleCardManager.instance.isCombineCardInited()) {
            if(needChangeExpandStatus){
                // With needChangeExpandStatus set, the stored preference is reset to collapsed
                // before the panel is created.
                SubtitlePrefDb.setCardExpanded(false)
            }
            val cardAdapter: CardInterface? = CardManager.getInstance().getCardInterface()
            if (cardAdapter != null) {
                // Any existing card is collapsed before the new panel is requested.
                cardAdapter.collapseCard()
            }
            createPanel(forceExpandCard)
        } else {
            AppLog.error(TAG, "createCombinatorCard card init")
        }
    }

    override fun getContent(): List<SubtitleItem> {
        // Reads the data pool for the current ASR call id; a missing pool or a null result gives
        // an empty list.
        val businessInfoHandler: SubtitleDataPool? =
            SubtitleDataPool.getInstance(GlobalRecordManager.asrCallId)
        var list: List<SubtitleItem>? = null
        if (businessInfoHandler != null) {
            list =
                businessInfoHandler.getRealShowResult(true)
        }
        return list ?: ArrayList<SubtitleItem>()
    }

}
