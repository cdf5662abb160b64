/*
 * Coordinates a list of subtitle recognition cards with the on-screen subtitle view and a
 * cross-process state listener. Requests arrive through the lazily built binder and the state
 * callback, which create cards with startNewCard, look them up by callId or by caller bundle, and
 * end them. Card events and network changes pass through cardListener and networkListener. Nearly
 * all view work is posted to the main thread with ThreadUtils.postToMainDelayed, so it runs after
 * the calling method returns. currentCallId marks the card the view follows and is the default
 * target of most methods, and network events reach this object only between handleRegisterBusiness
 * and the listener's removal.
 */
package com.coloros.accessibilityassistant.subtitle

import android.content.res.Configuration
import android.os.Bundle
import com.coloros.accessibilityassistant.GlobalSubtitleEnterManager
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.OfflineModelRepository
import com.coloros.accessibilityassistant.repository.SubtitleDataPool
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallEntranceData
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.subtitle.view.ExitSpeechTextDialog
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ClickDebouncer
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.oplus.summary.IGlobalSubtitleBinder
import com.oplus.summary.IGlobalSubtitleListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 全局字幕服务代理（单例）
 * 管理字幕卡片，并通过 AIDL binder 对外提供字幕服务
 */
class GlobalSubtitleServiceProxy {

    /**
     * Built with a reference to this proxy while the proxy is still being constructed, so the
     * properties declared below it are not yet assigned at that moment.
     */
    val viewManager: GlobalSubtitleEnterManager = GlobalSubtitleEnterManager(this)

    /**
     * Paired calls: selfProtect in handleRegisterBusiness and removeProtect in
     * handleUnRegisterBusiness.
     */
    private val businessRegistry: SubtitleSysStatusManager = SubtitleSysStatusManager()

    @Volatile
    internal var currentCallId: String? = null
    /**
     * Shared with every card created in startNewCard; tryStopForNetwork marks it disconnected, and
     * startCard reads its connection state rather than calling NetUtils again.
     */
    private val networkMonitor: NetworkWorkManager = NetworkWorkManager()
    /**
     * Throttles the no-network toast in startCard, which shows the message only when isBlocked
     * returns false.
     */
    private var networkChecker: ClickDebouncer = ClickDebouncer()
    /**
     * Copy-on-write, so forEach, any and all iterate over a snapshot while startNewCard adds and
     * SubtitleStateCallback.onSubtitleEnd removes cards from other threads.
     */
    internal val cards: CopyOnWriteArrayList<GlobalSubtitleWorkManager> = CopyOnWriteArrayList()

    /**
     * 字幕生命周期回调接口
     */
    interface SubtitleCallback {
        // Implemented by SubtitleStateCallback; each method gets the callId of the card concerned,
        // which may be null.
        fun onSubtitleStop(callId: String?)
        fun onSubtitleStart(callId: String?)
        fun onSubtitleEnd(callId: String?)
    }

    companion object {
        private const val TAG = "GlobalSubtitleServiceProxy"

        /**
         * Created on first access; SYNCHRONIZED mode makes concurrent first callers receive the
         * same object.
         */
        val instance: GlobalSubtitleServiceProxy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GlobalSubtitleServiceProxy()
        }
    }

    /**
     * 字幕生命周期回调，将状态转发给已注册的 subtitleListener
     *
     * @see SubtitleStateCallback
     */
    internal val subtitleCallback = SubtitleStateCallback(this)
    /**
     * Set and cleared by the binder's register and unregister calls and cleared in
     * feedbackStopState; every forward uses ?. so events are dropped while no listener is held.
     */
    @Volatile
    internal var subtitleListener: IGlobalSubtitleListener? = null
    @Volatile
    internal var uiStatusListener: ISubtitleUiStatusListener? = null

    fun getUiStatusListener(): ISubtitleUiStatusListener? = uiStatusListener
    /**
     * 网络状态监听器
     * 网络恢复时重置因无网络而停止的卡片，否则重新启动当前卡片；网络断开时尝试停止识别
     */
    private val networkListener = object : NetworkWorkManager.NetworkListener {
        // In the posted task, each card that is in error with running type no_network is reset to
        // state 0. If any card was reset, the view is only paused and no card is started; only
        // when none was reset and a subtitle view exists is the current card started. Example:
        // cards A (no_network error) and B (running) lead to A reset and pauseView, with no
        // startCard call.
        override fun onAvailable() {
            ThreadUtils.postToMainDelayed {
                AppLog.debug(TAG, "hasNet")
                var isNeedClick = false
                cards.forEach { card ->
                    if (card.isError && card.runningType == R.string.no_network) {
                        card.setState(0, false)
                        isNeedClick = true
                    }
                }
                if (isNeedClick) {
                    AppLog.debug(TAG, "has no network reject")
                    viewManager.pauseView()
                } else if (viewManager.hasSubtitleView()) {
                    startCard()
                }
            }
        }

        // Delegates to tryStopForNetwork for the current call, which changes nothing if the
        // network check still succeeds or that card is running.
        override fun onLost() {
            ThreadUtils.postToMainDelayed {
                AppLog.debug(TAG, "noNet")
                tryStopForNetwork()
            }
        }
    }

    /**
     * 字幕卡片回调监听器
     * 将卡片事件转发到视图层及 AIDL 监听器
     */
    private val cardListener = object : GlobalSubtitleWorkManager.SubtitleListener {
        // The card's paused flag is passed on as the canReplayAudio argument of the view push.
        override fun onResultsUpdated(callId: String?, isRecordingPaused: Boolean) {
            pushSubtitleDelayed(callId, isRecordingPaused)
        }
        override fun setRunningType(type: Int) {
            ThreadUtils.postToMainDelayed {
                // Runs on the main thread; the card's running type is mapped through
                // OfflineModelRepository before it reaches the view.
                viewManager.subtitleView?.setUserOfflineModel(OfflineModelRepository.offlineModelOf(type))
            }
        }
        override fun onDisconnected() {
            // Unlike the other card events, this one is not posted: the listener is called on
            // whichever thread the card reports from.
            subtitleListener?.onGlobalSubtitleState(6, Bundle.EMPTY)
        }
        override fun onNoContent() {
            ThreadUtils.postToMainDelayed { viewManager.showTipDialog() }
        }
        // The value received as listener is passed straight to updateStyle as its first argument.
        override fun onErrorTip(listener: Int, isRecordingPaused: Boolean) {
            ThreadUtils.postToMainDelayed {
                viewManager.updateStyle(listener, isRecordingPaused)
            }
        }
    }

    /**
     * 更新所有字幕卡片运行状态
     */
    private fun updateCardsRunState(state: Int, canReplayAudio: Boolean) {
        // Every card gets setState(state, true), then the view style is updated once; reached on
        // the main thread through notifyCardsRunning.
        cards.forEach { card ->
            card.setState(state, true)
        }
        viewManager.updateStyle(state, canReplayAudio)
    }

    /**
     * 显示无网络状态提示
     */
    private fun showNoNetwork() {
        // Posts again through notifyCardsRunning, so when called from tryStopForNetwork's posted
        // task the style change lands one post later.
        notifyCardsRunning(R.string.no_network, true)
    }

    /**
     * 尝试因网络断开而停止字幕识别
     *
     * @param callId 指定停止的 callId，默认为当前 callId
     * @return true 表示本次调用触发了停止操作；false 表示无需停止
     */
    fun tryStopForNetwork(callId: String? = currentCallId): Boolean {
        val targetCard = findCardByCallId(callId)
        // Stops only when the network check fails and the target card is not running. A missing
        // card also counts as not running, so the monitor is marked disconnected and the
        // no-network style shown even with no card. Example: no network and the card running
        // returns false and changes nothing.
        if (!NetUtils.isNetworkAvailable() && !(targetCard?.isSubtitleRunning() == true)) {
            targetCard?.stopRecognize()
            networkMonitor.setConnected(false)
            ThreadUtils.postToMainDelayed { showNoNetwork() }
            return true
        } else {
            return false
        }
    }

    /**
     * 停止指定字幕卡片
     *
     * @param callId 指定停止的 callId，null 或空则停止所有
     */
    fun closeSubtitle(callId: String?) {
        AppLog.info(TAG, "closeSubtitle, callId = $callId, instance = ${cards.size}")
        // Null or empty stops every card; otherwise only the first card with that callId is
        // stopped, and an unknown callId does nothing.
        if (callId.isNullOrEmpty()) {
            cards.forEach { it.stop(null) }
        } else {
            findCardByCallId(callId)?.stop(null)
        }
    }

    /**
     * 关闭所有字幕卡片
     */
    fun closeAll() {
        // The binder's onSubtitleEnd removes the card from cards during this loop; the
        // copy-on-write iterator keeps walking its snapshot, so every card present at the start is
        // stopped and ended.
        cards.forEach { card ->
            card.stop(null)
            getBinder().onSubtitleEnd(card.getCallId())
        }
    }

    /**
     * 延迟关闭字幕视图
     */
    fun scheduleViewClose() {
        // closeSubtitleView does nothing when no subtitle view exists.
        ThreadUtils.postToMainDelayed { closeSubtitleView() }
    }

    /**
     * 获取当前 callId
     *
     * @return 当前字幕卡片的 callId
     */
    fun getCurrentCallId(): String? {
        return currentCallId
    }

    /**
     * 获取指定 callId 对应的卡片
     *
     * @param callId 目标 callId，默认为当前 callId
     * @return 找到的卡片，找不到时返回 null
     */
    fun getCardByCallId(callId: String? = currentCallId): GlobalSubtitleWorkManager? {
        // The default currentCallId is read at call time, not when the proxy is created.
        return findCardByCallId(callId)
    }

    /**
     * 注册业务并开始监听网络状态
     */
    fun handleRegisterBusiness() {
        AppLog.debug(TAG, "handleRegisterBusiness(),")
        // Registers protection before the network listener; handleUnRegisterBusiness undoes both.
        businessRegistry.selfProtect()
        networkMonitor.addListener(networkListener)
    }

    /**
     * 注销业务并移除网络监听
     */
    fun handleUnRegisterBusiness() {
        AppLog.debug(TAG, "handleUnRegisterBusiness()")
        businessRegistry.removeProtect()
        networkMonitor.removeListener(networkListener)
    }

    /**
     * 当除 callId 之外的卡片都在保存时，通知监听器停止并移除视图
     */
    internal fun feedbackStopState(callId: String?) {
        // True when every card either has this callId or is saving; all returns true on an empty
        // list, so the listener is notified even with no cards. Example: A (this callId) and B
        // saving leads to the stop path; B running and not saving leads to ignore.
        if (cards.all { it.getCallId() == callId || it.isSaving() }) {
            AppLog.warn(TAG, "feedbackStopState, removeView")
            subtitleListener?.onGlobalSubtitleState(4, Bundle.EMPTY)
            // Later forwards are dropped until a new registerSubtitleListener, and network events
            // stop until handleRegisterBusiness adds the listener again.
            subtitleListener = null
            clearViewDelayed()
            networkMonitor.removeListener(networkListener)
            return
        }
        AppLog.warn(TAG, "feedbackStopState, ignore")
    }

    /**
     * 使用传入的录音信息创建并启动新的字幕收集实体
     */
    internal fun startNewCard(bundle: Bundle?) {
        // The card shares networkMonitor. It is added to cards and given cardListener before
        // openSubtitle, so lookups find it and its events are forwarded while it opens.
        val card = GlobalSubtitleWorkManager(networkMonitor)
        cards.add(card)
        AppLog.debug(TAG, "initSubtitleCardAndStartRecord, size = ${cards.size}")
        card.addAsrCallBack(cardListener)
        card.openSubtitle(bundle)
        // callId is read from the card after openSubtitle; callType is null when bundle is null.
        switchCallId(card.getCallId(), bundle?.getInt("callType"))
    }

    /**
     * 将翻译结果更新到指定 callId 对应的池子中
     */
    fun handleTransResult(callId: String? = currentCallId, transResult: SubtitleItem, canReplayAudio: Boolean) {
        // Nothing happens when no pool exists for callId. The translation is always stored, but
        // the view is refreshed from the pool only when canReplayAudio is false.
        SubtitleDataPool.getInstance(callId)?.run {
            updateTransResult(transResult)
            if (!canReplayAudio) {
                ThreadUtils.postToMainDelayed {
                    updateViewWithPool(this@run)
                }
            }
        }
    }

    /**
     * 是否还有其他卡片（指定 callId 之外）正在运行
     */
    fun isOtherSubtitleRunning(callId: String? = null) = cards.any {
        it.getCallId() != callId && it.isSubtitleRunning()
    }

    /**
     * 是否所有卡片都在运行
     */
    fun isAllCardsRunning(): Boolean {
        // Counting running cards against the list size means every card is running; an empty list
        // gives false.
        return cards.isNotEmpty() && cards.filter { it.isSubtitleRunning() }.size == cards.size
    }

    /**
     * 是否还有其他卡片（指定 callId 之外）正在保存
     */
    fun isOtherCardSaving(callId: String?) = cards.any {
        it.getCallId() != callId && it.isSaving()
    }

    /**
     * 是否所有卡片都在保存
     */
    fun isAllCardsSaving(): Boolean {
        // Same rule as isAllCardsRunning, applied to saving; an empty list gives false.
        return cards.isNotEmpty() && cards.filter { it.isSaving() }.size == cards.size
    }

    /**
     * 判断字幕界面是否可用
     */
    fun isViewShowing(): Boolean = viewManager.isSubtitleAvailable()

    /**
     * 屏幕配置变化回调，重新适配字幕界面
     */
    fun onConfigurationChanged(newConfig: Configuration, canReplayAudio: Boolean) {
        // The view adapts first, then a rebuild for the current card is posted, then each card's
        // exit dialog is told of the new configuration.
        viewManager.onConfigurationChanged(newConfig)
        stopCardDelayed(currentCallId, canReplayAudio)
        cards.forEach {
            ExitSpeechTextDialog.getDialog(it.getCallId()).onConfigurationChanged(newConfig)
        }
    }

    fun getBinder(): IGlobalSubtitleBinder.Stub {
        // The binder is built once, on the first call.
        return binderLazy.value
    }

    /**
     * 使用当前录音信息启动全局字幕
     */
    fun startFromSummary() {
        // Record info is read on the calling thread; the view is opened later on the main thread.
        val bundle = CallEntranceData.getRecordAudioInfo()
        ThreadUtils.postToMainDelayed { startCardWithBundle(bundle) }
    }

    /**
     * 启动指定卡片；卡片未开始过且无网络时提示无网络并返回
     */
    fun startCard(callId: String? = currentCallId) {
        // An unknown callId does nothing. A card that is not running while the monitor reports
        // disconnected only triggers the toast and returns without a retry.
        findCardByCallId(callId)?.let { card ->
            // 仅在没有网络且字幕从未开始过的情况下拦截
            if (!card.isSubtitleRunning() && !networkMonitor.isConnected()) {
                if (!networkChecker.isBlocked()) {
                    ViewAnimUtils.showMessageByIdWithDuration(R.string.no_network,
                        R.drawable.global_logo)
                }
                return
            }
            retryCardStart(card)
        }
    }

    /**
     * 暂停所有字幕卡片
     */
    fun pauseAllCards() {
        cards.forEach { it.stopRecognize() }
    }

    /**
     * 切换语言后重新启动识别
     */
    fun changeLanguage(callId: String? = currentCallId) {
        AppLog.debug(TAG, "changeLanguage(),retryStart")
        // Pauses global recognition, restores the pool results and posts a view refresh from them,
        // then retries the card.
        GlobalRecordManager.pauseRecognize()

        SubtitleDataPool.getInstance(callId)?.let { pool ->
            pool.restoreResults()
            ThreadUtils.postToMainDelayed {
                updateViewWithPoolAfterLanguage(pool)
            }
        }

        // A null card still leads retryCardStart to post the view pause.
        retryCardStart(findCardByCallId(callId))
    }

    /**
     * 切换当前字幕卡片到指定 callId，并通知通话类型变化
     *
     * @param callId 要切换到的 callId
     */
    fun switchCallId(callId: String?, callType: Int?) {
        // Does nothing when the id is unchanged, so the call type is not re-sent; a change
        // notifies with canReplayAudio true.
        if (currentCallId != callId) {
            currentCallId = callId
            notifyCallType(callType, callId, true)
        }
    }

    /**
     * 重置卡片状态并设置重试动作，然后刷新视图
     */
    private fun retryCardStart(card: GlobalSubtitleWorkManager?) {
        // State 0 and the ASR retry apply only to a non-null card.
        card?.let {
            it.setState(0, false)
            // The connection is checked after the prompt audio, not when the retry is asked for.
            it.openAsrAfterMixPrompt {
                if (!card.isConnected()) {
                    AppLog.warn(TAG, "retryStart, after mixPromptAudio no connection")
                    return@openAsrAfterMixPrompt
                }
                card.openAsr(rebuild = true)
            }
        }
        // Posted in every case, including a null card.
        ThreadUtils.postToMainDelayed { reloadView() }
    }

    /**
     * 主线程执行：暂停字幕视图
     */
    private fun reloadView() {
        viewManager.pauseView()
    }

    /**
     * 主线程执行：关闭字幕视图并清理状态
     */
    private fun closeSubtitleView() {
        // Acts only when a subtitle view exists: resets it and posts a rebuild for the current
        // card with canReplayAudio false.
        viewManager.subtitleView?.let { dialog ->
            dialog.resetState()
            stopCardDelayed(currentCallId, false)
        }
    }

    /**
     * 主线程执行：使用指定数据池更新视图
     */
    private fun updateViewWithPool(pool: SubtitleDataPool) {
        viewManager.subtitleView?.updateContent(pool.getResultContent(true), false)
    }

    /**
     * 主线程执行：切换语言后使用数据池更新视图
     */
    private fun updateViewWithPoolAfterLanguage(pool: SubtitleDataPool) {
        viewManager.subtitleView?.updateContent(pool.getResultContent(true), false)
    }

    /**
     * 查找与 Bundle 代表同一个麦克风占用方的字幕卡片
     *
     * @param bundle 录音信息
     * @return 找到的卡片，找不到时返回 null
     */
    internal fun findCardByBundle(bundle: Bundle?): GlobalSubtitleWorkManager? {
        // Two bundles match when both callPackageName and callType are equal; getInt yields 0 for
        // an absent key. A null b2 never matches because b2?.getInt gives null, which never equals
        // an Int. Example: stored {package x, type 2} matches a request {x, 2} but not {x, 3}.
        fun isSameCaller(b1: Bundle, b2: Bundle?): Boolean {
            return b1.getString("callPackageName") ==
                    b2?.getString("callPackageName") &&
                    b2?.getInt("callType") == b1.getInt(
                "callType"
            )
        }
        AppLog.debug(TAG, "findSubtitleCard, instance size = ${cards.size}")
        // Cards without a callBundle are skipped; the first match in list order is returned.
        cards.forEach { card ->
            card.callBundle?.let {
                if (isSameCaller(it, bundle))
                    return card
            }
        }
        return null
    }

    /**
     * 在 cards 列表中通过 callId 查找字幕卡片
     */
    internal fun findCardByCallId(callId: String?): GlobalSubtitleWorkManager? {
        // The first card with an equal callId wins; a null callId matches a card whose callId is
        // null.
        return cards.firstOrNull { it.getCallId() == callId }
    }

    /**
     * 主线程执行：清除视图状态
     */
    private fun clearViewState() {
        viewManager.removeView()
    }

    /**
     * 主线程执行：打开字幕视图，就绪后创建新卡片
     */
    private fun startCardWithBundle(bundle: Bundle) {
        // startNewCard runs only when openSubtitle calls back, using the bundle it supplies.
        viewManager.openSubtitle(bundle, subtitleCallback) {
            startNewCard(it)
        }
    }

    /**
     * 主线程执行：为指定字幕卡片重建字幕视图
     */
    private fun stopCardById(callId: String?, canReplayAudio: Boolean) {
        // An unknown callId does nothing.
        findCardByCallId(callId)?.let { card ->
            viewManager.rebuildSubtitleView(card, canReplayAudio)
        }
    }

    /**
     * 延迟处理指定字幕卡片的视图（切换到主线程）
     */
    fun removeCardDelayed(callId: String? = currentCallId) {
        ThreadUtils.postToMainDelayed { removeCardView(callId) }
    }

    /**
     * 延迟清除视图状态（切换到主线程）
     */
    fun clearViewDelayed() {
        ThreadUtils.postToMainDelayed { clearViewState() }
    }

    /**
     * 延迟重建指定字幕卡片的视图（切换到主线程）
     */
    fun stopCardDelayed(callId: String? = currentCallId, canReplayAudio: Boolean) {
        ThreadUtils.postToMainDelayed { stopCardById(callId, canReplayAudio) }
    }

    /**
     * 主线程执行：为指定字幕卡片提交视图重建
     */
    private fun removeCardView(callId: String?) {
        // An unknown callId does nothing.
        findCardByCallId(callId)?.let { card ->
            viewManager.postRebuild(card)
        }
    }

    /**
     * 更新所有字幕卡片的运行状态
     */
    fun notifyCardsRunning(state: Int, canReplayAudio: Boolean) {
        ThreadUtils.postToMainDelayed { updateCardsRunState(state, canReplayAudio) }
    }

    /**
     * 向 UI 下发字幕推送
     */
    fun pushSubtitleDelayed(callId: String? = currentCallId, canReplayAudio: Boolean = false) {
        ThreadUtils.postToMainDelayed { pushSubtitleToView(callId, canReplayAudio) }
    }

    /**
     * 主线程执行：将数据池内容推送到字幕视图
     */
    private fun pushSubtitleToView(callId: String?, canReplayAudio: Boolean) {
        // Nothing is pushed when there is no pool for callId or the pool has no content.
        SubtitleDataPool.getInstance(callId)?.let { pool ->
            pool.getResultContent(true)?.let {
                viewManager.subtitleView?.updateContent(it, canReplayAudio)
            }
        }
    }

    /**
     * 延迟通知 UI 层更新通话类型标识
     */
    internal fun notifyCallType(callType: Int?, callId: String?, canReplayAudio: Boolean = false) {
        // The default canReplayAudio is false; switchCallId passes true.
        ThreadUtils.postToMainDelayed { applyCallTypeToView(callType, callId, canReplayAudio) }
    }

    /**
     * 主线程执行：应用通话类型到字幕视图
     */
    private fun applyCallTypeToView(callType: Int?, callId: String?, canReplayAudio: Boolean) {
        // The text size is applied even without a pool; the content is refreshed only from a pool
        // that has content.
        viewManager.subtitleView?.setTextSize(callType)
        SubtitleDataPool.getInstance(callId)?.let { pool ->
            pool.getResultContent(true)?.let {
                viewManager.subtitleView?.updateContent(it, canReplayAudio)
            }
        }
    }

    /**
     * AIDL Binder 实现
     *
     * @see IGlobalSubtitleBinder.Stub
     */
    private val binderLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The binder holds this proxy and is created on the first getBinder call.
        SubtitleBinder(this)
    }
}
