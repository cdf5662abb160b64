/*
 * Configures and opens the feedback SDK screen, and records which data kinds each feedback request
 * collects. openFeedback is the main entry. It stops early on a throttled click or when the
 * smart-voice switch is off. Otherwise it sets colour, screenshot switches and title on
 * FeedbackSdk, then loads an ID in a coroutine, applies it as the open ID when non-empty and calls
 * initFeedback on the main dispatcher. initFeedbackInternal attaches the SDK to the activity,
 * opens it and then registers the request listener via saveFeedbackData.
 */
package com.coloros.accessibilityassistant.subtitle.utils

import android.app.Activity
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.OpenIdManager
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ClickThrottle
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.garberex.appcompat.contextutil.COUIContextUtil
import feedbackmodel.FeedbackItem
import feedbacksdk.FeedbackSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FeedbackUtils {
    /**
     * Exactly eleven digits from start to end; contact values matching it are recorded as a phone
     * number, all others as an email.
     */
    private val phonePattern = Regex("^\\d{11}$")

    /**
     * Does not itself apply the throttle, the switch check or the colour, title and open-ID setup
     * that openFeedback performs.
     */
    fun initFeedback(activity: Activity) {
        initFeedbackInternal(activity)
    }

    fun openFeedback(activity: Activity) {
        // Either early return leaves the SDK unconfigured and unopened, with nothing reported to
        // the caller.
        if (ClickThrottle.isBlocked()) {
            return
        }
        if (!SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()) {
            return
        }
        // FeedbackSdk is used as a value, so these setters change shared SDK state that the later
        // attach and open in initFeedbackInternal rely on.
        val builder = FeedbackSdk
        builder.setPrimaryColor(
            COUIContextUtil.getAttrColor(activity, com.garberex.appcompat.R.attr.couiColorPrimary)
        )
        // 用户是否允许APP共享屏幕截图
        SubtitlePrefDb.hasFeedbackPermission().run {
            // The one stored permission flag feeds both switch states.
            builder.setSwitchStates(this, this)
        }
        builder.setTitleRes(R.string.global_aigc_settings_title)
        // Opening waits for the ID load inside this coroutine, so the open ID is set before
        // attach; an empty ID leaves it unset.
        ContextProvider.mainScope.launch {
            val id = OpenIdManager.loadVaId(false)
            AppLog.debug("FeedbackUtils", "openFeedback: id is empty. ${id.isEmpty()}")
            if (id.isNotEmpty()) {
                builder.setOpenId(id)
            }
            // attach and openFeedback take the activity, so they run on the main dispatcher.
            withContext(Dispatchers.Main) {
                initFeedback(activity)
            }
        }
    }

    /**
     * 注册请求监听，记录反馈请求中收集的信息项
     */
    fun saveFeedbackData() {
        // The listener records which item kinds a request contained. OpenId and Statistics are
        // only logged, and any other kind is ignored.
        FeedbackSdk
            .setRequestMadeListener { listData ->
                LogUtils.i("FeedbackUtils", "saveFeedbackData setRequestMadeListener listSize= ${listData.size}")
                for (item in listData) {
                    when (item) {
                        is FeedbackItem.OpenId -> {
                            LogUtils.i("FeedbackUtils", "OpenId content:${item.content}")
                        }

                        is FeedbackItem.Brand -> {
                            LogUtils.i("FeedbackUtils", "Brand content:${item.content}")
                            CollectOperationUtil.recordOperation("collect_info_device_brand", item.content, true)
                        }

                        is FeedbackItem.Model -> {
                            LogUtils.i("FeedbackUtils", "Model content:${item.content}")
                            CollectOperationUtil.recordOperation("collect_info_device_model", item.content, true)
                        }

                        is FeedbackItem.Os -> {
                            LogUtils.i("FeedbackUtils", "Os content:${item.content}")
                            CollectOperationUtil.recordOperation("collect_info_os", item.content, true)
                        }

                        is FeedbackItem.Contact -> {
                            LogUtils.i("FeedbackUtils", "Contact content:${item.content}")
                            // For example, 12345678901 is recorded as a phone, while a ten-digit
                            // value or one with a leading plus sign is recorded as an email.
                            if (phonePattern.matches(item.content)) {
                                CollectOperationUtil.recordOperation("collect_info_account_phone", item.content)
                            } else {
                                CollectOperationUtil.recordOperation("collect_info_account_email", item.content)
                            }
                        }

                        is FeedbackItem.Log -> {
                            LogUtils.i("FeedbackUtils", "Log content:${item.content}")
                            // For Log and Feedback items only the kind is recorded, not the
                            // content.
                            CollectOperationUtil.recordOperation("collect_info_error_log")
                        }

                        is FeedbackItem.Statistics -> {
                            LogUtils.i("FeedbackUtils", "Statistics content:${item.content}")
                        }

                        is FeedbackItem.Feedback -> {
                            LogUtils.i("FeedbackUtils", "Feedback content:${item.content}")
                            CollectOperationUtil.recordOperation("collect_info_feedback_content")
                        }

                        else -> {}
                    }
                }
            }
    }

    private fun initFeedbackInternal(activity: Activity) {
        try {
            // Uses 2 on tablets and 1 otherwise; the check uses the application context, not the
            // activity.
            val source = if (ScreenUtils.isTabletDevice(AccessibilityApplication.getAppContext())) 2 else 1
            // If attach returns null, the safe calls skip every setter and openFeedback, but
            // saveFeedbackData still runs.
            FeedbackSdk
                .attach(activity)
                ?.setType(2)
                ?.setSource(source)
                ?.setImageAccessListener(object : FeedbackSdk.ImageAccessListener {
                    override fun onImageAccess(isGranted: Boolean) {
                        AppLog.debug("FeedbackUtils", "returnImageAccessAgreeStatus: $isGranted")
                        // Only a grant is stored; a refusal leaves any earlier agreement
                        // unchanged.
                        if (isGranted) {
                            SubtitlePrefDb.setImageAccessAgreed(true)
                        }
                    }
                })
                ?.openFeedback(activity, "YOUR_FEEDBACK_APP_ID")

            // The request listener is registered only after opening, and only if nothing above
            // threw.
            saveFeedbackData()
        } catch (e: Throwable) {
            // Any Throwable here is only logged, so callers get no failure signal.
            AppLog.error("FeedbackUtils", "initFeedback: feedback error ${e.message}")
        }
    }
}
