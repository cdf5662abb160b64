/*
 * Manages the subtitle provider's seedling cards: the combined subtitle card, the call summary
 * card, and per-call summary and record status cards. Each request creates or reuses a card
 * object, queues it in pending, and sends a START intent tagged with card_type and call_id. When
 * the host creates the card, onCardCreate binds it to the oldest waiting object. From then on,
 * lifecycle, click, size and configuration events are routed through the created map by service
 * instance id. Ending a card stops its object, drops its waiting entries and sends an END intent;
 * a later onCardDestroy removes the binding.
 */
package com.coloros.accessibilityassistant.subtitle

import android.content.ComponentName
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.service.quicksettings.TileService
import com.coloros.accessibilityassistant.AccessibilityAssistantTitleService
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.SubtitleCardProvider
import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryListener
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCard
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallUiStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CombineGlobalVoiceCard
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.StatusGlobalRecordCard
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.StatusGlobalVoiceCard
import com.coloros.accessibilityassistant.utils.AppLog
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * 流体云卡片管理（单例）：启动、更新和结束字幕提供者的各类卡片，并把卡片生命周期和点击分发给
 * 对应的卡片对象
 *
 * Every card is asked for with a START seedling intent; the system then creates it through
 * SubtitleCardProvider.onCardCreate, which binds it to the oldest card object still waiting.
 */
class SubtitleCardManager private constructor() {

    companion object {
        private const val TAG = "SubtitleCardManager"

        /**
         * All START and END intents carry this action, so the host can route them to the subtitle
         * card provider.
         */
        private const val CARD_ACTION = "pantanal.intent.business.app.system.ACCESSIBILITY_SUBTITLE"

        /**
         * card_type and call_id are written into every intent's extras. service_id is only read,
         * from the click extras in dispatchCall.
         */
        private const val KEY_CARD_TYPE = "card_type"
        private const val KEY_SERVICE_ID = "service_id"
        private const val KEY_CALL_ID = "call_id"

        /**
         * These are the type tags of CardEntry. findCreated and sendEnd match cards by tag plus
         * call id.
         */
        private const val TYPE_COMBINE = "combine"
        private const val TYPE_CALL_SUMMARY = "call_summary"
        private const val TYPE_SUMMARY_STATUS = "summary_status"
        private const val TYPE_RECORD_STATUS = "record_status"

        /**
         * The lazy singleton is created under a lock on first access, so every caller shares the
         * same pending queue and created map.
         */
        val instance: SubtitleCardManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SubtitleCardManager()
        }
    }

    /** A card object and the id of the call it belongs to */
    private class CardEntry(val type: String, val callId: String?, val listener: CallSummaryListener)

    /** Card objects waiting for their card, in the order they were asked for */
    private val pending = ConcurrentLinkedQueue<CardEntry>()

    /** Created cards by service instance id */
    private val created = ConcurrentHashMap<String, Pair<SeedlingCard, CardEntry>>()

    /**
     * Set by the provider. While it is null, updateAllData drops every push silently.
     */
    private var cardCallBack: SubtitleCardProvider.SubtitleCallBack? = null

    /**
     * Built on the first showPanel or heartbeat and reused afterwards. Ending the combined card
     * only stops it and keeps the object.
     */
    private var combineCard: CombineGlobalVoiceCard? = null

    private var callingCard: CallingSummaryCard? = null

    /** Last content of the call summary card: title, message, error and call id */
    private var callingContent = arrayOf(0, 0, 0)

    /**
     * Kept beside callingContent so updateProcessValue can resend the card with its call id.
     */
    private var callingTelId: String? = null

    private val summaryStatusCards = ConcurrentHashMap<String, StatusGlobalVoiceCard>()

    private val recordStatusCards = ConcurrentHashMap<String, StatusGlobalRecordCard>()

    /** Time the combined card was last asked for; the heartbeat renews it every 2 hours */
    @Volatile
    var startTime = 0L
        /**
         * Only showPanel and startHeartbeatService write this, each time they send a combined
         * START.
         */
        private set

    /**
     * Set from showPanel's flag, raised by a forced heartbeat, and cleared when the combined card
     * is destroyed.
     */
    @Volatile
    private var combineExpanded = false

    /**
     * Starts true because no card exists yet. It turns false when the host creates the combined
     * card, and true again on destroy or end.
     */
    @Volatile
    private var combineDismissed = true

    /** State of the combined card as the fluid module reports it; 0 is the plain card */
    @Volatile
    private var combineCardState = 0

    // ---------------- provider lifecycle ----------------

    fun registerSubtitleCardCallBack(callBack: SubtitleCardProvider.SubtitleCallBack?) {
        // The provider registers here so card data can reach the host; the last registration wins.
        cardCallBack = callBack
    }

    fun unRegisterSubtitleCardCallBack() {
        // After this, pushes from updateAllData go nowhere until a callback is registered again.
        cardCallBack = null
    }

    fun onCardCreate(card: SeedlingCard) {
        val serviceId = card.serviceInstanceId
        // A service id the host creates again keeps its earlier entry. Otherwise the oldest
        // waiting entry is taken, so cards bind in the order they were requested. If three START
        // intents went out, the first onCardCreate gets the first entry.
        val entry = created[serviceId]?.second ?: pending.poll()
        AppLog.info(TAG, "onCardCreate: $serviceId, type = ${entry?.type}")
        // With nothing waiting and no earlier binding, the card is logged and left unbound; later
        // events for its id find nothing.
        entry ?: return
        created[serviceId] = Pair(card, entry)
        if (entry.type == TYPE_COMBINE) {
            combineDismissed = false
        }
        entry.listener.onSeedlingCard(card, this)
    }

    fun onCardDestroy(card: SeedlingCard) {
        // Removing the binding first means a second destroy for the same id returns at once.
        val entry = created.remove(card.serviceInstanceId)?.second ?: return
        AppLog.info(TAG, "onCardDestroy: ${entry.type}")
        // The combined card also resets both flags, so isCombineCardShow reads false until the
        // next create. Any listener outside the listed types is only stopped.
        when (val listener = entry.listener) {
            is CombineGlobalVoiceCard -> {
                combineDismissed = true
                combineExpanded = false
                listener.onCardDestroy(card)
            }
            is CallingSummaryCard -> listener.onDestroy(card)
            is StatusGlobalVoiceCard -> listener.onDestroy(card)
            is StatusGlobalRecordCard -> listener.onDestroy(card)
            else -> listener.onStop()
        }
    }

    fun onCardStateChanged(card: SeedlingCard, oldSize: Int, newSize: Int) {
        // Only the combined card reacts to size changes; other card types ignore them.
        val listener = created[card.serviceInstanceId]?.second?.listener
        if (listener is CombineGlobalVoiceCard) {
            listener.onSizeChanged(card, oldSize, newSize)
        }
    }

    /** The host asks for the card's data again */
    fun onCardDataUpdate(card: SeedlingCard) {
        // onStart makes the bound card push its current data again.
        created[card.serviceInstanceId]?.second?.listener?.onStart()
    }

    /**
     * A click on a card: the card named by the service id in the extras handles it, otherwise
     * the combined card.
     */
    fun dispatchCall(method: String, extras: Bundle?) {
        val serviceId = extras?.getString(KEY_SERVICE_ID)
        // When the extras name no service id, or an id with no created card, the click goes to the
        // combined card. If no combined card has been built either, it is dropped.
        val listener = serviceId?.let { created[it]?.second?.listener } ?: combineCard
        AppLog.info(TAG, "dispatchCall: $method, service = $serviceId, found = ${listener != null}")
        listener?.call(method, extras)
    }

    /** Pushes a card's data and options to the host */
    fun updateAllData(card: SeedlingCard, data: JSONObject, options: SeedlingCardOptions?, updateAll: Boolean) {
        cardCallBack?.onDataChanged(card, data, options, updateAll)
    }

    fun onConfigurationChanged(newConfig: Configuration, isLanguageChanged: Boolean) {
        // Only created cards are told; objects still waiting in pending miss the change.
        created.values.forEach { it.second.listener.onConfigurationChange(newConfig, isLanguageChanged) }
    }

    // ---------------- combined card ----------------

    /**
     * Asks for the combined card of live subtitles, recording and summary.
     */
    fun showPanel(context: Context, forceExpandCard: Boolean = false) {
        val card = combineCard ?: CombineGlobalVoiceCard().also { combineCard = it }
        AppLog.info(TAG, "showPanel: forceExpandCard = $forceExpandCard")
        combineExpanded = forceExpandCard
        // Removing older combined entries first keeps one waiting at most, so a stale entry cannot
        // be bound to an unrelated card later.
        pending.removeAll { it.type == TYPE_COMBINE }
        pending.add(CardEntry(TYPE_COMBINE, null, card))
        startTime = System.currentTimeMillis()
        sendStart(context, TYPE_COMBINE, null, JSONObject(), SeedlingCardOptions().apply {
            requestShowPanel = true
            milestone = true
            grade = 4
            remindType = 12
        })
    }

    /** Asks again for the combined card with its current data so the host keeps it */
    fun startHeartbeatService(context: Context, forceExpandCard: Boolean, data: JSONObject, options: SeedlingCardOptions?) {
        AppLog.info(TAG, "startHeartbeatService")
        // The combined entry is queued only when no combined card is bound yet. A bound card keeps
        // its service id through onCardCreate and needs no entry.
        if (findCreated(TYPE_COMBINE, null) == null) {
            val card = combineCard ?: CombineGlobalVoiceCard().also { combineCard = it }
            pending.removeAll { it.type == TYPE_COMBINE }
            pending.add(CardEntry(TYPE_COMBINE, null, card))
        }
        startTime = System.currentTimeMillis()
        // A false flag leaves the current expanded state as it is; only true changes it.
        if (forceExpandCard) {
            combineExpanded = true
        }
        sendStart(context, TYPE_COMBINE, null, data, options)
    }

    fun isCombineCardInited(): Boolean = findCreated(TYPE_COMBINE, null) != null

    /**
     * Both are needed: a card bound but dismissed, or not yet created, does not count as shown.
     */
    fun isCombineCardShow(): Boolean = isCombineCardInited() && !combineDismissed

    fun isCombineCardDismissed(): Boolean = combineDismissed

    fun isCombineCardExpanded(): Boolean = combineExpanded

    fun setCombineCardExpanded(expanded: Boolean) {
        combineExpanded = expanded
    }

    fun setCombineCardState(state: Int) {
        combineCardState = state
        // The card pushes its data again so it takes on the new state. isUseTransparentBgColor
        // then reads non-zero.
        combineCard?.onStart()
    }

    /** The card sits over other content, without background, while the fluid module is not in the plain state */
    fun isUseTransparentBgColor(): Boolean = combineCardState != 0

    fun updateCombineCardContent(status: Int, index: Int, x: Int, y: Int, extras: Bundle?) {
        combineCard?.onContentReceive(status, index, x, y, extras, "")
    }

    /** The screen turned: the combined card pushes its data for the new layout */
    fun updateCombineCardLayout(orientation: Int) {
        AppLog.debug(TAG, "updateCombineCardLayout: $orientation")
        // The current configuration is read from the application context, and the change is marked
        // as not a language change.
        combineCard?.onConfigurationChange(AccessibilityApplication.getAppContext().resources.configuration, false)
    }

    /** Brings the combined card to the front again */
    fun getTopCardView() {
        combineCard?.onStart()
    }

    fun refreshCardData() {
        combineCard?.onStart()
    }

    /** Pushes every created card again */
    fun refreshCollapsedCards() {
        created.values.forEach { it.second.listener.onStart() }
    }

    fun sendEndCombineCardService() {
        AppLog.info(TAG, "sendEndCombineCardService")
        combineCard?.onStop()
        combineDismissed = true
        sendEnd(TYPE_COMBINE, null)
    }

    /** The quick settings tile is asked to read the subtitle state again */
    fun setSubtitleTileServiceState(running: Boolean) {
        AppLog.debug(TAG, "setSubtitleTileServiceState: $running")
        val context = AccessibilityApplication.getAppContext()
        // Asks the system to bind the tile again so it refreshes; the running flag is only logged.
        TileService.requestListeningState(context, ComponentName(context, AccessibilityAssistantTitleService::class.java))
    }

    // ---------------- call summary card ----------------

    fun hasSubtitleFluidCard(): Boolean = callingCard != null

    fun sendStartCallSummaryCard(context: Context, state: Int, title: Int, message: Int, error: Int, telCallId: String?) {
        // Each start builds a fresh card object and replaces any earlier one in callingCard.
        val card = CallingSummaryCard()
        callingCard = card
        // Content is stored before the entry is queued, so the object already holds it when
        // onCardCreate binds the card.
        updateCardContent(state, title, message, error, telCallId)
        pending.add(CardEntry(TYPE_CALL_SUMMARY, telCallId, card))
        sendStart(context, TYPE_CALL_SUMMARY, telCallId, JSONObject(), CallingSummaryCard.createCardOptions(state))
    }

    fun updateCardContent(state: Int, title: Int, message: Int, error: Int, telCallId: String?) {
        // Kept so progress updates can resend the same title and message.
        callingContent = arrayOf(title, message, error)
        callingTelId = telCallId
        callingCard?.onContentReceive(state, title, message, error, null, telCallId ?: "")
    }

    /**
     * Progress of a call summary (no call id: state and progress) or of the global summary status
     * card of callId (current and total).
     */
    fun updateProcessValue(callId: String?, current: Int, total: Int) {
        // For example, updateProcessValue(null, 2, 50) resends the call card with state 2, the
        // stored title and message, and 50 in the slot updateCardContent uses for error. With a
        // call id, only that status card's range changes, and an unknown id does nothing.
        if (callId == null) {
            val (title, message) = callingContent
            callingCard?.onContentReceive(current, title, message, total, null, callingTelId ?: "")
        } else {
            summaryStatusCards[callId]?.setProgressRange(current, total)
        }
    }

    fun sendEndCallSummary() {
        // The object is stopped and forgotten before the END intent goes out. A null call id makes
        // sendEnd drop every waiting call-summary entry.
        callingCard?.onStop()
        callingCard = null
        callingTelId = null
        sendEnd(TYPE_CALL_SUMMARY, null)
    }

    /**
     * Ends the call summary card; a real exit of the app ends the combined card as well.
     */
    fun sendEndCardService(isRealExitApp: Boolean, isSaveNoteSuccess: Boolean) {
        // The save-note flag is only logged. The call summary card always ends, and the combined
        // card ends only on a real exit.
        AppLog.info(TAG, "sendEndCardService: $isRealExitApp, $isSaveNoteSuccess")
        sendEndCallSummary()
        if (isRealExitApp) {
            sendEndCombineCardService()
        }
    }

    // ---------------- global summary status card ----------------

    fun isSubtitleCardInited(callId: String?): Boolean = summaryStatusCards.containsKey(callId ?: "")

    fun sendStartStatusCardService(
        callId: String, telCallId: String?, status: Int, title: Int, current: Int, total: Int,
        presenter: CallUiStatus
    ) {
        // The map is keyed by callId, so a second start for the same call replaces the earlier
        // object. isSubtitleCardInited looks up a null id under the empty key.
        val card = StatusGlobalVoiceCard(presenter)
        card.telCallId = telCallId ?: ""
        summaryStatusCards[callId] = card
        // As with the call card, content is set before the entry is queued, so the bound card
        // starts with its data.
        card.onContentReceive(status, title, current, total, null, callId)
        pending.add(CardEntry(TYPE_SUMMARY_STATUS, callId, card))
        sendStart(AccessibilityApplication.getAppContext(), TYPE_SUMMARY_STATUS, callId, JSONObject(),
            StatusGlobalVoiceCard.createCardOptions(status))
    }

    fun updateGlobalSummaryStatusCardContent(callId: String?, status: Int, title: Int, current: Int, total: Int, telCallId: String?) {
        // A null call id is looked up under the empty key. Without a card, the update is dropped
        // and telCallId is left untouched.
        val card = summaryStatusCards[callId ?: ""] ?: return
        card.telCallId = telCallId ?: ""
        card.onContentReceive(status, title, current, total, null, callId ?: "")
    }

    fun sendEndStatusCardService(callId: String?) {
        // The object is stopped if one was held, but the END intent is sent either way.
        summaryStatusCards.remove(callId ?: "")?.onStop()
        sendEnd(TYPE_SUMMARY_STATUS, callId)
    }

    // ---------------- record status card ----------------

    fun isRecordStatusCardInited(callId: String): Boolean = recordStatusCards.containsKey(callId)

    fun sendStartRecordStatusCardService(
        callId: String, type: Int, status: Int, resCode: Int, source: Int, provider: SummaryProvider
    ) {
        AppLog.debug(TAG, "sendStartRecordStatusCardService: $callId, ${provider.javaClass.simpleName}")
        val card = StatusGlobalRecordCard()
        recordStatusCards[callId] = card
        // Uses the same argument order as updateRecordStatusCardContent, so the start and update
        // paths fill the card alike.
        card.onContentReceive(status, source, resCode, type, null, callId)
        pending.add(CardEntry(TYPE_RECORD_STATUS, callId, card))
        sendStart(AccessibilityApplication.getAppContext(), TYPE_RECORD_STATUS, callId, JSONObject(),
            StatusGlobalRecordCard.createCardOptions(status))
    }

    fun updateRecordStatusCardContent(callId: String, type: Int, status: Int, resCode: Int, source: Int) {
        // An unknown callId is ignored.
        recordStatusCards[callId]?.onContentReceive(status, source, resCode, type, null, callId)
    }

    fun onGlobalRecordClosed(callId: String?) {
        // Mirrors sendEndStatusCardService: stop if held, then always send END.
        recordStatusCards.remove(callId ?: "")?.onStop()
        sendEnd(TYPE_RECORD_STATUS, callId)
    }

    // ---------------- global subtitle card ----------------

    fun sendEndGlobalSubtitleService(serviceInstanceId: String) {
        val entry = created[serviceInstanceId]?.second
        AppLog.info(TAG, "sendEndGlobalSubtitleService: ${entry?.type}")
        entry?.listener?.onStop()
        // If the service id has no created card, this returns before sending anything. Otherwise
        // the END carries that card's type and call id.
        sendEnd(entry?.type ?: return, entry.callId)
    }

    // ---------------- seedling intents ----------------

    private fun findCreated(type: String, callId: String?): SeedlingCard? =
        created.values.firstOrNull { it.second.type == type && (callId == null || it.second.callId == callId) }?.first

    private fun sendStart(context: Context, type: String, callId: String?, data: JSONObject, options: SeedlingCardOptions?) {
        // The data is copied through its string form, so the caller's object is not changed.
        // card_type and call_id overwrite any same-named keys.
        val extras = JSONObject(data.toString())
        extras.put(KEY_CARD_TYPE, type)
        extras.put(KEY_CALL_ID, callId ?: "")
        val intent = SeedlingIntent(
            action = CARD_ACTION,
            flag = SeedlingIntentFlagEnum.START,
            extras = extras,
            cardOptions = options ?: SeedlingCardOptions(),
        )
        // Missing options are replaced by a default SeedlingCardOptions, so the intent always
        // carries options.
        SeedlingTool.sendSeedling(context, intent)
    }

    private fun sendEnd(type: String, callId: String?) {
        // A null callId matches every waiting entry of the type. A given callId matches only that
        // call's entries, so other calls' cards stay queued.
        pending.removeAll { it.type == type && (callId == null || it.callId == callId) }
        val extras = JSONObject()
        extras.put(KEY_CARD_TYPE, type)
        extras.put(KEY_CALL_ID, callId ?: "")
        val intent = SeedlingIntent(
            action = CARD_ACTION,
            flag = SeedlingIntentFlagEnum.END,
            extras = extras,
        )
        SeedlingTool.sendSeedling(AccessibilityApplication.getAppContext(), intent)
    }
}
