/*
 * Connects the seedling card host's lifecycle callbacks to SubtitleCardManager. The first
 * onCardCreate builds one SubtitleCallBack, registers it with the manager and records each card's
 * serviceInstanceId in a locked set. The callback is unregistered only when that set becomes
 * empty. When the manager pushes content, the callback moves the work onto the BackgroundExecutors
 * handler and sends it back to the host through updateAllCardData or updateData. Size changes,
 * data-update requests and card calls are passed on to the manager, and the other callbacks only
 * log.
 */
package com.coloros.accessibilityassistant

import android.content.Context
import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.common.utils.BackgroundExecutors
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject

class SubtitleCardProvider : SeedlingCardWidgetProvider() {

    /**
     * The manager uses this to push card content; updateAll chooses between updating every card of
     * the service instance and updating only the given card.
     */
    interface SubtitleCallBack {
        fun onDataChanged(seedlingCard: SeedlingCard, jsonObject: JSONObject?, seedlingCardOptions: SeedlingCardOptions?, updateAll: Boolean)
    }

    companion object {
        private const val TAG = "MYSubtitleCardProvider"
    }

    /**
     * Built only on the first onCardCreate and reused afterwards, so each registration passes the
     * manager the same object.
     */
    private var mSubtitleCardCallBack: SubtitleCallBack? = null

    /**
     * Holds the serviceInstanceId of each created, not yet destroyed card, and is guarded by
     * synchronizing on itself. Because it is a set, creating the same id twice counts once, so one
     * destroy removes it.
     */
    private val mLiveCardIds = mutableSetOf<Any?>()

    override fun onCardCreate(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onCardCreate: seedlingCard= $seedlingCard")

        if (mSubtitleCardCallBack == null) {
            mSubtitleCardCallBack = object : SubtitleCallBack {
                override fun onDataChanged(seedlingCard: SeedlingCard, jsonObject: JSONObject?, seedlingCardOptions: SeedlingCardOptions?, updateAll: Boolean) {
                    // The update runs on the BackgroundExecutors handler, not on the thread from
                    // which the manager calls.
                    BackgroundExecutors.handler.post {
                        if (updateAll) {
                            AppLog.debug(TAG, "onCardCreate onDataChanged: serviceInstanceId=" + seedlingCard.getServiceInstanceId())
                            updateAllCardData(seedlingCard, seedlingCard.getServiceInstanceId(), jsonObject, seedlingCardOptions)
                        } else {
                            AppLog.debug(TAG, "onCardCreate onDataChanged")
                            updateData(seedlingCard, jsonObject, seedlingCardOptions)
                        }
                    }
                }
            }
        }
        // Registration repeats for each created card. onDestroy unregisters once the last live card
        // is destroyed.
        synchronized(mLiveCardIds) { mLiveCardIds.add(seedlingCard.serviceInstanceId) }
        SubtitleCardManager.instance.registerSubtitleCardCallBack(mSubtitleCardCallBack)
        SubtitleCardManager.instance.onCardCreate(seedlingCard)
    }

    override fun onCardObserve(context: Context, clientName: String, cards: List<SeedlingCard>) {
        AppLog.debug(TAG, "onCardObserve")
    }

    override fun onDestroy(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onDestroy:$seedlingCard")
        // The manager hears about the destroy before the live-card set is updated.
        SubtitleCardManager.instance.onCardDestroy(seedlingCard)
        // Removal and the emptiness check happen under one lock. With ids {A, B}, destroying A
        // leaves {B} and the callback stays registered; destroying B then empties the set and
        // unregisters it.
        val noneLeft = synchronized(mLiveCardIds) {
            mLiveCardIds.remove(seedlingCard.serviceInstanceId)
            mLiveCardIds.isEmpty()
        }
        if (noneLeft) {
            SubtitleCardManager.instance.unRegisterSubtitleCardCallBack()
        }
    }

    override fun onHide(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onHide $seedlingCard")
    }

    override fun onShow(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onShow $seedlingCard")
        AppLog.info(TAG, "onShow: ${seedlingCard.serviceInstanceId}")
    }

    override fun onSizeChanged(context: Context, card: SeedlingCard, clientType: Int, changeType: Int) {
        // The base implementation runs first, then clientType and changeType are passed unchanged
        // to the manager.
        super.onSizeChanged(context, card, clientType, changeType)
        AppLog.debug(TAG, "oldSize:$clientType newSize:$changeType")
        SubtitleCardManager.instance.onCardStateChanged(card, clientType, changeType)
    }

    override fun onSubscribed(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onSubscribed")
    }

    override fun onUnSubscribed(context: Context, seedlingCard: SeedlingCard) {
        AppLog.debug(TAG, "onUnSubscribed")
    }

    override fun onUpdateData(context: Context, seedlingCard: SeedlingCard, data: Bundle) {
        AppLog.debug(TAG, "onUpdateData: $seedlingCard")
        // The data bundle is not passed on; the manager receives only the card.
        SubtitleCardManager.instance.onCardDataUpdate(seedlingCard)
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        AppLog.debug(TAG, "call: method: $method")
        // In power-save mode, every method except "onCloseClick" returns super.call's result
        // without being dispatched; "onCloseClick" is still dispatched.
        if (method != "onCloseClick" && SettingUtils.isPowerSaveMode()) {
            AppLog.warn(TAG, "call: ignore with isPowerSaveMode")
            return super.call(method, arg, extras)
        }
        // Dispatch runs asynchronously on a pool thread. The returned Bundle comes from super.call
        // in both branches, whatever the dispatch does.
        ThreadUtils.executeOnPool {
            SubtitleCardManager.instance.dispatchCall(method, extras)
        }
        return super.call(method, arg, extras)
    }
}
