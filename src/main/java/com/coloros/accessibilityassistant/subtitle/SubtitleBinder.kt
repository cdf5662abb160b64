/*
 * Receives the cross-process IGlobalSubtitleBinder calls and turns each into work on the proxy's
 * card list, view manager and state callback. Start calls either open the view and create a card
 * once it is ready, or create a card with no view. Stop and close calls locate cards and pass each
 * one to its exit dialog through applyBundleToCard. These methods run on binder threads, so view
 * work is posted to the main thread while card lookups read the proxy's copy-on-write list
 * directly. Query methods answer from each card's running and saving state.
 */
package com.coloros.accessibilityassistant.subtitle

import android.os.Bundle
import com.coloros.accessibilityassistant.AudioStreamClassifier
import com.coloros.accessibilityassistant.repository.SubtitleDataPool
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallEntranceData
import com.coloros.accessibilityassistant.subtitle.view.ExitSpeechTextDialog
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.oplus.summary.IGlobalSubtitleBinder
import com.oplus.summary.IGlobalSubtitleListener

/**
 * SubtitleBinder — AIDL 跨进程桥接
 *
 * 将 IGlobalSubtitleBinder 的方法分发到 GlobalSubtitleServiceProxy。
 */
internal class SubtitleBinder(
    private val proxy: GlobalSubtitleServiceProxy
) : IGlobalSubtitleBinder.Stub() {

    companion object {
        /**
         * Logs share the proxy's tag.
         */
        private const val TAG = "GlobalSubtitleServiceProxy"
    }

    /**
     * 将 [bundle] 应用到卡片，并交由该卡片的退出弹窗处理。
     */
    private fun applyBundleToCard(card: GlobalSubtitleWorkManager, bundle: Bundle?) {
        // The card info is updated first. The exit dialog for that callId then receives the card's
        // own callBundle, not the given bundle, along with the shared subtitleCallback.
        card.modifyAppInfo(bundle)
        ExitSpeechTextDialog.getDialog(card.getCallId()).clickSubtitleClose(card.callBundle, proxy.subtitleCallback)
    }

    /**
     * 清空数据池后以给定的 [bundle] 打开字幕视图，就绪后启动新卡片。
     */
    private fun startWithBundle(bundle: Bundle) {
        // Every data pool is cleared first, so results of all earlier calls are dropped before the
        // new card starts; startSubtitleSecretly does not clear them.
        SubtitleDataPool.getInstances().clear()
        proxy.viewManager.openSubtitle(bundle, proxy.subtitleCallback) {
            proxy.startNewCard(it)
        }
    }

    /**
     * 通知当前卡片的通话类型变化。
     */
    override fun changeCallType(callType: Int) {
        // Always targets the current call.
        proxy.notifyCallType(callType, proxy.currentCallId)
    }

    /**
     * 关闭字幕视图：为每张卡片补全 bundle 后应用；有卡片正在保存时直接返回。
     */
    override fun closeSubtitleView(bundle: Bundle?) {
        AppLog.debug(TAG, "closeSubtitleView, instance = ${proxy.cards.size}")

        val savingCard = proxy.cards.firstOrNull { it.isSaving() }
        if (savingCard != null) {
            AppLog.warn(TAG, "stopSubtitleSecretly ${savingCard.getCallId()}, doing...")
            return
        }

        // forEach is inline, so this return exits closeSubtitleView. A card already saving
        // aborts the close above, before any card is processed.
        proxy.cards.forEach { card ->
            if (card.isSaving()) {
                AppLog.warn(TAG, "stopSubtitleSecretly ${card.getCallId()}, doing...")
                return
            }

            // Writes is_manual_stop into the card's own bundle: true unless the request sets
            // isSpecialMode, since getBoolean gives false for an absent key. A null request leaves
            // the flag unchanged.
            bundle?.let {
                card.callBundle?.putBoolean("is_manual_stop", !it.getBoolean("isSpecialMode"))
            }

            val hasCallPackage = bundle?.containsKey("callPackageName") == true
            // A request carrying callPackageName is used as is. Otherwise, a single TTS-stream
            // card gets the current record info, a card with a bundle gets one built for its
            // package, and both are merged with the request, whose keys win. A null build falls
            // back to the request. Example: two cards and a request without a package give each
            // card a bundle for its own package plus the request keys.
            val finalBundle = if (!hasCallPackage) {
                val cardBundle = card.callBundle
                val cardCallType = cardBundle?.getInt("callType")
                when {
                    proxy.cards.size == 1 && AudioStreamClassifier.isTtsStream(cardCallType) ->
                        CallEntranceData.getRecordAudioInfo().apply { if (bundle != null) putAll(bundle) }
                    cardBundle != null ->
                        CallEntranceData.buildBundleForPackage(
                            cardBundle.getString("callPackageName"),
                            AudioStreamClassifier.isMicOrVoipStream(cardCallType)
                        )?.apply { if (bundle != null) putAll(bundle) } ?: bundle
                    else -> bundle
                }
            } else {
                bundle
            }
            applyBundleToCard(card, finalBundle)
        }
    }

    /**
     * 检查是否有全局字幕正在进行
     */
    override fun isGlobalSubtitleOpen(
        isGlobalCheck: Boolean,
        currentCallId: String?
    ): Boolean {
        // A global check needs every card running, which is false with no cards; otherwise any
        // running card except currentCallId counts.
        return if (isGlobalCheck) proxy.isAllCardsRunning() else proxy.isOtherSubtitleRunning(currentCallId)
    }

    /**
     * 检查字幕是否正在保存
     */
    override fun isGlobalSubtitleSaving(
        isGlobalCheck: Boolean,
        currentCallId: String?
    ): Boolean {
        AppLog.info(TAG, "isGlobalSubtitleSaving, checkAll = $isGlobalCheck excludeCallId= $currentCallId")
        // Same split as isGlobalSubtitleOpen, applied to saving.
        return if (isGlobalCheck) proxy.isAllCardsSaving() else proxy.isOtherCardSaving(currentCallId)
    }

    /**
     * 字幕结束回调
     */
    override fun onSubtitleEnd(callId: String?) {
        proxy.subtitleCallback.onSubtitleEnd(callId)
    }

    /**
     * 注册字幕状态监听器
     */
    override fun registerSubtitleListener(listener: IGlobalSubtitleListener?) {
        // Replaces any earlier listener; there is a single slot.
        proxy.subtitleListener = listener
    }

    /**
     * 切换到指定 callId 对应的卡片
     */
    override fun resumeSubtitleSecretly(callId: String, bundle: Bundle?) {
        // Only switches which card the view follows; the callType comes from the card's stored
        // bundle, and an unknown callId is ignored.
        proxy.findCardByCallId(callId)?.let {
            AppLog.info(TAG, "resumeRecordSecretly, callId = $callId")
            proxy.switchCallId(callId, it.callBundle?.getInt("callType"))
        }
    }

    /**
     * 无界面启动字幕卡片，已存在对应卡片时忽略
     */
    override fun startSubtitleSecretly(bundle: Bundle?) {
        // Duplicates are detected by package and call type, not callId; a null bundle never
        // matches, so it always creates a new card.
        val card = proxy.findCardByBundle(bundle)
        if (card != null) {
            AppLog.warn(TAG, "startSubtitleSecretly, has an instance")
            return
        }
        proxy.startNewCard(bundle)
    }

    /**
     * 打开字幕视图并上报埋点
     */
    override fun startSubtitleView(bundle: Bundle?) {
        if (bundle == null) {
            AppLog.error(TAG, "startSubtitleView, no start info")
            return
        }
        val currentCallId = bundle.getString("callId")

        // Any running card blocks the start, and the listener gets the doing state with the
        // request's callId.
        if (proxy.isOtherSubtitleRunning()) {
            AppLog.info(TAG, "startSubtitleView subtitle doing...")
            proxy.subtitleCallback.onSubtitleDoing(currentCallId)
            return
        }
        AppLog.debug(TAG, "startSubtitleView")
        ThreadUtils.postToMainDelayed { startWithBundle(bundle) }
        // The report is sent right away, before the posted view opening runs.
        SummaryDataTrackReporter.reportEventClickFluidFunctionBtnStart(
            "3",
            bundle.getString("callPackageName", "com.coloros.accessibilityassistant"),
            AudioStreamClassifier.getStreamGroupName(bundle.getInt("callType"))
        )
    }

    /**
     * 无界面停止对应的字幕卡片
     */
    override fun stopSubtitleSecretly(bundle: Bundle?) {
        AppLog.debug(TAG, "stopSubtitleSecretly:$bundle")
        if (bundle == null) {
            AppLog.error(TAG, "no start info")
            return
        }
        val card = proxy.findCardByBundle(bundle)
        // Only the matching card is handled; a saving card is left alone, and an unknown caller
        // does nothing.
        if (card != null) {
            if (card.isSaving()) {
                AppLog.warn(TAG, "stopSubtitleSecretly doing...")
                return
            }
            card.callBundle?.putBoolean("is_manual_stop", false)
            AppLog.info(TAG, "stopSubtitleSecretly, find item = ${card.getCallId()}")
            applyBundleToCard(card, bundle)
        }
    }

    /**
     * 注销字幕状态监听器
     */
    override fun unRegisterSubtitleListener(listener: IGlobalSubtitleListener?) {
        // Clears the single listener slot whatever listener is passed.
        proxy.subtitleListener = null
    }

    /**
     * 更新字幕语言
     */
    override fun updateSubtitleLanguage(ss: Array<out String?>?) {
        ThreadUtils.postToMainDelayed {
            // Null entries are dropped before the view gets the array; a null array reaches it as
            // null.
            proxy.viewManager.subtitleView?.updateSubtitleLanguage(ss?.filterNotNull()?.toTypedArray())
        }
    }
}
