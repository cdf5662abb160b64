/*
 * Drives one status card for a saving flow shown through the seedling card framework. Each content
 * update stores the latest status, progress and ids, rewrites the JSON card data, adjusts the card
 * options, and then pushes both to the SubtitleCardManager on the main thread. The card object
 * arrives through onSeedlingCard, and until then updateData posts but sends nothing. Options are
 * built once, from receivedStatus, when the first card arrives; after that updateCardOptions,
 * onStart and language changes mutate them in place. onDestroy drops the card, the options and the
 * data, so the next onSeedlingCard rebuilds them from the stored fields.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.isActiveStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.isFinishedStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putAdditionalInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putCancelAndRetryButtons
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putCapsuleAndLeftLogo
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putCardBgColor
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putClickAction
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putProgress
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putServiceAndCallId
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putStatusIcon
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.putTextContent
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder.resolveTitle
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.SummaryProvider
import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryListener
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @Description 状态全局通话卡片
 */
class StatusGlobalRecordCard : CallSummaryListener {
    /** 接收到的状态 **/
    @Volatile
    var receivedStatus: Int = 0
    /** 进度的当前值 **/
    @Volatile
    var progressCurrent: Int = 0
    /** 源类型 **/
    @Volatile
    var sourceType: Int = 0
    /** 进度的总大小 **/
    @Volatile
    var progressTotal: Int = 0
    /** 卡片的服务实例ID **/
    @Volatile
    var serviceInstanceId: String = ""
    /** 卡片的调用ID **/
    @Volatile
    var callId: String = ""

    /**
     * Supplies the count for the click action and the label for the additional info; when null
     * there is no count and the label is empty.
     */
    var summaryProvider: SummaryProvider? = null

    /** 卡片类 **/
    private var mSeedlingCard: SeedlingCard? = null

    /** 卡片控制类 **/
    private var mSubtitleCardManager: SubtitleCardManager? = null

    /**
     * Null until the first onSeedlingCard. initCardOptionsData treats null as the signal to build
     * options and data, and onDestroy sets it back to null.
     */
    @Volatile
    private var mCardOptions: SeedlingCardOptions? = null
    /**
     * Status last applied to the card; it starts equal to receivedStatus, and onContentReceive
     * sets both to the same value.
     */
    @Volatile
    private var mCardState = 0

    private var mIsStop = false

    private var mContext: Context = AccessibilityApplication.context

    /**
     * Set to true in onDestroy and back to false when onSeedlingCard installs a new card.
     */
    private val mIsDestroyed = AtomicBoolean(false)
    /**
     * initData writes into this object in place, so each update overwrites keys set earlier rather
     * than starting fresh. initCardOptionsData and onDestroy replace it with an empty object.
     */
    @Volatile
    private var mCardData: JSONObject = JSONObject()
    @Volatile
    private var mCachedTitle: String = ""
    @Volatile
    private var mCachedSubtitle: String = ""

    companion object StatusCardHelper {
        /** 创建卡片Options **/
        fun createCardOptions(status: Int): SeedlingCardOptions {
            // By default the card requests a panel as a milestone reminder with grade 4 and remind
            // type 12. On dismissal, a finished status makes the card disappear and any other
            // status retracts it. For an active status while the combined card is collapsed, the
            // panel request is turned off and the remind type is set to 0, so an in-progress
            // update does not pop up.
            val options = SeedlingCardOptions()
            options.requestShowPanel = true // 是否请求打开卡片
            options.milestone = true // 是否里程碑
            options.grade = 4 // 卡片的等级信息
            options.lockScreenShowHostMap = mapOf<SeedlingHostEnum, Boolean>(SeedlingHostEnum.StatusBar to false)  // 锁屏时是否显示
            options.pageId = "pages/index2"
            options.remindType = 12 // 提醒类型
            if (isFinishedStatus(status)) {
                options.cancelPanelActionConfig = CancelPanelActionConfigEnum.Disappear // 提醒消失后，状态栏上卡片的行为
            } else {
                options.cancelPanelActionConfig = CancelPanelActionConfigEnum.Retract // 提醒消失后，状态栏上卡片的行为
            }
            // 检查触发条件
            if (isActiveAndNotExpanded(status)) {
                options.requestShowPanel = false
                options.remindType = 0
            }
            return options
        }

        /** 创建卡片数据 **/
        @Throws(JSONException::class)
        fun createCardData(
            status: Int,
            sourceType: Int,
            progressCurrent: Int,
            progressTotal: Int,
            serviceId: String,
            callId: String,
            summaryProvider: SummaryProvider?
        ): JSONObject {
            // Builds a new object with the same builders as initData. Here progress uses (0, 90)
            // and the status argument drives the additional info, whereas initData uses (100, 100)
            // and receivedStatus.
            val data = JSONObject()
            val title = title(sourceType)
            data.putClickAction(status, sourceType, callId, summaryProvider?.getCount())
            data.putCapsuleAndLeftLogo(status, title, sourceType, false)
            data.putTextContent(title)
            val summaryTitle = summaryProvider?.getLabel() ?: ""
            data.putAdditionalInfo(resolveTitle(progressCurrent,progressTotal,status,summaryTitle))
            data.putCancelAndRetryButtons(status, isCallCard = false)
            data.putStatusIcon(status, sourceType, false)

            // 更新进度，根据状态设置
            data.putProgress(status, 0, 90)
            // 更新背景色
            data.putCardBgColor()
            data.putServiceAndCallId(serviceId, callId)
            return data
        }

        /** 获取标题 **/
        private fun title(sourceType: Int): String {
            val cardTitle: String
            // Source type 0 uses the fixed saving string; any other value is mapped through
            // ResourceUtils.getStatusString.
            if (sourceType == 0) {
                cardTitle = AccessibilityApplication.context.getString(R.string.fluid_saving)
            } else {
                cardTitle= ResourceUtils.getStatusString(sourceType)
            }
            return cardTitle
        }

        /** 检查是否处于进行中且合并卡片未展开 **/
        private fun isActiveAndNotExpanded(status: Int): Boolean {
            // Reads the shared SubtitleCardManager instance, not the per-card manager held in
            // mSubtitleCardManager.
            return isActiveStatus(status) && !SubtitleCardManager.instance.isCombineCardExpanded()
        }
    }

    /** 调用方法 **/
    override fun call(method: String, bundle: Bundle?): Boolean {
        // Only logs; it returns false whether or not a card exists.
        AppLog.i("StatusGlobalRecordCard", "method: $method, mCardState = $mCardState")
        if (mSeedlingCard == null) {
            AppLog.e("StatusGlobalRecordCard", "mContext not isInitialized")
        }
        return false
    }

    override fun onConfigurationChange(configuration: Configuration,
        isLanguageChange: Boolean) {
        AppLog.d("StatusGlobalRecordCard", "onLanguageConfigurationChange $isLanguageChange")
        // Only a language change rebuilds the content, so that titles read from string resources
        // are reloaded in the new language.
        if (!isLanguageChange) {
            return
        }
        // Options are adjusted before the data is rewritten, and both are then force-pushed
        // together.
        updateCardOptions(mCardState)
        initData(mCardState)
        // 触发卡片更新
        updateData(true)
    }

    /** 卡片创建时调用 **/
    override fun onSeedlingCard(seedlingCard: SeedlingCard,
        subtitleCardManager: SubtitleCardManager?) {
        AppLog.d("StatusGlobalRecordCard", "onCardCreate()$seedlingCard")
        // Setup runs on the main thread, so it is ordered with the updateData runnables that are
        // also posted there.
        ThreadUtils.postToMain(Runnable {
            mSubtitleCardManager = subtitleCardManager
            mSeedlingCard = seedlingCard
            // Set before initCardOptionsData so that initData writes this id into the card data.
            serviceInstanceId = seedlingCard.serviceInstanceId
            initCardOptionsData()
            mIsDestroyed.set(false)
            updateData(true)
        })
    }

    /** 初始化卡片Options和CardData **/
    private fun initCardOptionsData() {
        AppLog.d("StatusGlobalRecordCard", "0--initCardOptionsData")
        // A second onSeedlingCard without an onDestroy in between keeps the existing options and
        // data and only re-sends them.
        if (mCardOptions == null) {
            mCardState = receivedStatus
            mCardOptions = createCardOptions(mCardState)
            mCardData = JSONObject()
            initData(mCardState)
        }
    }

    /** 初始化数据 **/
    private fun initData(status: Int) {
        // Icon, buttons, click action and capsule follow mCardState, the additional info follows
        // receivedStatus, and progress follows status with fixed values (100, 100). Callers pass
        // mCardState, and onContentReceive sets all three to the same value first.
        AppLog.d("StatusGlobalRecordCard", "initData")
        val cardTitle = title(sourceType)
        val data = mCardData
        data.putStatusIcon(mCardState, sourceType, false)
        data.putTextContent(cardTitle)
        data.putCancelAndRetryButtons(mCardState, isCallCard = false)
        data.putClickAction(mCardState, sourceType, callId,summaryProvider?.getCount())
        data.putCapsuleAndLeftLogo(mCardState, cardTitle, sourceType, false)
        val summaryTitle = summaryProvider?.getLabel() ?: ""
        data.putAdditionalInfo(resolveTitle(progressCurrent,progressTotal,receivedStatus,summaryTitle))
        // 更新进度，根据状态设置
        data.putProgress(status, 100, 100)
        data.putServiceAndCallId(serviceInstanceId, callId)
    }

    /** 更新卡片数据 **/
    private fun updateData(isForce: Boolean) {
        // The card, data and options are read when the runnable runs rather than when it is
        // posted, so the latest state is sent. If no card has arrived yet, nothing is sent.
        ThreadUtils.postToMain(Runnable {
            AppLog.d("StatusGlobalRecordCard", "updateData  mCardOptions:$mCardOptions")
            val card = mSeedlingCard
            if (card != null) {
                mSubtitleCardManager?.updateAllData(
                    card,
                    mCardData,
                    mCardOptions,
                    isForce
                )
            }
        })
    }

    /** 卡片流程开始时触发 **/
    override fun onStart() {
        // Resets an existing options object to a panel-requesting milestone with Retract, whatever
        // the current status. When options are still null, only the update is posted.
        val f = mCardOptions
        f?.let {
            f.requestShowPanel = true
            f.milestone = true
            f.grade = 4
            f.remindType = 12 // 提醒类型
            f.cancelPanelActionConfig = CancelPanelActionConfigEnum.Retract
        }
        // 触发卡片更新
        updateData(true)
    }

    /** 更新卡片内容时调用 **/
    override
    fun onContentReceive(
        status: Int,
        sourceType: Int, progressCurrent: Int,
        progressTotal: Int, progressBundle: Bundle?,
        callId: String
    ) {
        AppLog.d("StatusGlobalRecordCard", "onContentReceive status:$status")
        // All fields are stored before initData because initData reads them rather than its
        // parameters. serviceInstanceId is not changed here.
        mCardState = status
        receivedStatus = status
        this.sourceType = sourceType
        this.progressCurrent = progressCurrent
        this.progressTotal = progressTotal
        this.callId = callId
        // Before any card arrives, mCardOptions is null, so updateCardOptions changes nothing and
        // updateData sends nothing. initCardOptionsData later rebuilds everything from these
        // stored fields.
        initData(status)
        updateCardOptions(mCardState)
        updateData(true)
    }

    override fun onStop() {
        AppLog.d("StatusGlobalRecordCard", "stopProcess")
        mIsStop = true
    }

    /** 卡片销毁时重置状态 **/
    fun onDestroy(seedlingCard: SeedlingCard) {
        // receivedStatus, the progress values and the ids survive; clearing mCardOptions makes the
        // next onSeedlingCard rebuild options and data from them.
        mIsDestroyed.set(true)
        AppLog.i("StatusGlobalRecordCard", "onDestroy real")
        mCardState = 0
        mCardOptions = null
        mCardData = JSONObject()
        mSeedlingCard = null
        mCachedTitle = ""
        mCachedSubtitle = ""
    }

    /**
     * An active status only clears milestone and sets Retract, leaving requestShowPanel, grade and
     * remindType unchanged. Any other status restores the full reminder values and sets Disappear
     * only for a finished status. Example: options created while active with the combined card
     * collapsed have requestShowPanel=false and remindType=0; a later finished status sets them to
     * true and 12 with Disappear.
     */
    private fun updateCardOptions(cardState: Int) {
        if (isActiveStatus(cardState)) {
            mCardOptions?.let {
                it.milestone = false
                it.cancelPanelActionConfig = CancelPanelActionConfigEnum.Retract
            }
        } else {
            mCardOptions?.let {
                it.requestShowPanel = true
                it.milestone = true
                it.grade = 4
                it.remindType = 12
                if (isFinishedStatus(cardState)) {
                    it.cancelPanelActionConfig = CancelPanelActionConfigEnum.Disappear
                } else {
                    it.cancelPanelActionConfig = CancelPanelActionConfigEnum.Retract
                }
            }
        }
    }


}
