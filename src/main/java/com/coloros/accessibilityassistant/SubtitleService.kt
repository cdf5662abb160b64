/*
 * A started service that turns subtitle entry intents into sessions run by
 * SubtitleEnterProxyManager. Each onStartCommand first makes the service foreground with a
 * minimal-importance notification. It then drops null intents, throttled repeats and internal
 * "subtitle_activity" starts. If a global panel is open, it closes the panel and defers realStart
 * by 600 ms; otherwise it calls realStart at once. realStart either refreshes an already shown
 * subtitle view, ignores the start while a session is active, starts a session for the three
 * subtitle actions, or schedules a stop after 2 seconds. The companion's isForeground flag sets
 * how long stopService waits before stopping the service.
 */
package com.coloros.accessibilityassistant

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.AutoStartFunctionInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallEntranceData
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.FluidCardType
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ClickThrottle
import com.coloros.accessibilityassistant.utils.ThreadResources
import com.coloros.accessibilityassistant.utils.ThreadUtils
import business.BusinessBinderSet
import business.BusinessServiceLocator

class SubtitleService : Service() {
    /**
     * Kept as one instance so that removeCallbacks can cancel a stop already posted by
     * scheduleStop.
     */
    private val stopRunnable = Runnable {
        stopSelf()
    }

    /**
     * Starts as a default Configuration, so the first change is compared against default values.
     */
    private var lastConfig = Configuration()

    /**
     * Binding is not supported; the service only runs when started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only layout direction or locale changes post the notification again, so its title, read
        // from resources, follows the new language. lastConfig is updated only in that case, which
        // is enough because only those two bits are checked.
        val diff = newConfig.diff(lastConfig)
        if (hasConfigChange(diff)) {
            lastConfig.setTo(newConfig)
            startForegroundNotification(this)
        }
        // The proxy manager is told about every configuration change, whether or not the
        // notification was refreshed.
        SubtitleEnterProxyManager.instance.onConfigurationChanged(newConfig)
    }

    private fun hasConfigChange(diff: Int): Boolean {
        return (diff and ActivityInfo.CONFIG_LAYOUT_DIRECTION) != 0 ||
            (diff and ActivityInfo.CONFIG_LOCALE) != 0
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.debug("SubtitleService", "onCreate()")
        SubtitleEnterProxyManager.instance.onCreate()
    }

    override fun onDestroy() {
        AppLog.info("SubtitleService", "onDestroy")
        // The overlay dialog is released before the base class tears the service down.
        SubtitleEnterProxyManager.instance.releaseOverlayDialog()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.info("SubtitleService", "onStartCommand: start")

        // This runs before any early return. Starts made with startForegroundService must be
        // followed by startForeground, and this call covers every path, including the ignored
        // ones.
        startForegroundNotification(this)

        // A null intent ends the start. START_NOT_STICKY asks the system not to recreate the
        // service if it is killed.
        val realIntent = intent ?: run {
            AppLog.info("SubtitleService", "onStartCommand: intent is null")
            return START_NOT_STICKY
        }
        // When ClickThrottle reports a block, the start is dropped; it has already been made
        // foreground.
        if (ClickThrottle.isBlocked()) {
            AppLog.info("SubtitleService", "onStartCommand: isDuplicateClick")
            return START_NOT_STICKY
        }
        val from = realIntent.getStringExtra("from")
        // startForegroundService sends this value, so such starts only bring the service to
        // foreground and do nothing else.
        if (from == "subtitle_activity") {
            AppLog.info("SubtitleService", "onStartCommand: checkIntercept")
            return START_NOT_STICKY
        }
        // This flag is passed inverted to the report and to startRunning, and it also skips
        // refreshCollapsedCards.
        val isFromTranslateApp = from == "translate_app"

        // The panel is stopped through the binder set, which is skipped if null, and realStart
        // runs 600 ms later on the main thread. realStart's return value is discarded on this
        // path.
        if (ApplicationMutualExclusionControl.isGlobalPanelOpen()) {
            AppLog.info("SubtitleService", "onStartCommand: has global summary panel show")
            val binderSet: BusinessBinderSet? = BusinessServiceLocator.getInstance().binderSet
            binderSet?.stopPanel()
            ThreadUtils.replaceOnMain(600) {
                realStart(realIntent, flags, startId, isFromTranslateApp)
            }
            return START_NOT_STICKY
        }

        AppLog.info("SubtitleService", "onStartCommand: action= ${realIntent.action}, from = $from")
        return realStart(realIntent, flags, startId, isFromTranslateApp)
    }

    companion object {
        /**
         * Volatile because the service sets it while stopService may read it from another thread.
         */
        @Volatile
        private var isForeground = false  // 是否已启动前台服务

        fun startForegroundService(context: Context) {
            try {
                AppLog.info("SubtitleService", "startForegroundService()")
                val intent = Intent(context, SubtitleService::class.java)
                intent.action = "action.oplus.accessibilityassistant.subtitle"
                intent.putExtra("from", "subtitle_activity")
                // The "from" extra makes onStartCommand only call startForegroundNotification and
                // return. isForeground stays false until that call completes.
                ContextCompat.startForegroundService(context, intent)
                isForeground = false
            } catch (th: Throwable) {
                AppLog.error("SubtitleService", "startForegroundService(),)error${th.message}")
            }
        }

        /**
         * 关闭后台服务
         *
         * @param context 上下文
         */
        fun stopService(context: Context?) {
            try {
                // Right after startForegroundService, isForeground is false, so the stop waits
                // 5000 ms; once the service is foreground, the stop is posted with no delay.
                val millis = if (isForeground) 0L else 5 * 1000L
                ThreadUtils.postToMainDelayed(millis) {
                    AppLog.info("SubtitleService", "stopService(), delay = $millis")
                    // With a null context, the posted runnable only logs and stops nothing.
                    if (context != null) {
                        val intent = Intent(context, SubtitleService::class.java)
                        context.stopService(intent)
                    }
                }
            } catch (th: Throwable) {
                AppLog.error("SubtitleService", "stopService(),)error${th.message}")
            }
        }
    }

    private fun realStart(intent: Intent, flags: Int, startId: Int, isFromTranslateApp: Boolean): Int {
        AppLog.info("SubtitleService", "realStart: isFromTranslateApp= $isFromTranslateApp startId= $startId  flags= $flags")
        // This value is used only for logging.
        val isCombineCardIsInit = SubtitleCardManager.instance.isCombineCardInited()
        // An already shown view gets no new session. Collapsed cards are refreshed unless the
        // start came from the translate app, the target function is applied, and the view is
        // resumed.
        if (SubtitleViewManager.instance.isRealShow()) {
            AppLog.info("SubtitleService", "realStart: is realShow return. isCombineCardIsInit= $isCombineCardIsInit")
            if (!isFromTranslateApp) {
                SubtitleCardManager.instance.refreshCollapsedCards()
            }
            dealAutoStartFunction(intent)
            SubtitleViewManager.instance.doBusinessOnResume()
            return START_NOT_STICKY
        }
        // While a session is active, the start is ignored and no stop is scheduled.
        if (SubtitleEnterProxyManager.instance.hasActiveSession()) {
            return START_NOT_STICKY
        }
        return if (isSubtitleAction(intent.action)) {
            SmartVoiceDataManger.clearRecommendCount()
            SubtitleReporterOs14.reportEventEnterSubtitleFromSource("1", null, !isFromTranslateApp)
            // startRunning's result becomes the start mode returned to the system, and
            // dealAutoStartFunction is passed to it as the trailing lambda rather than called
            // here.
            SubtitleEnterProxyManager.instance.startRunning(!isFromTranslateApp, !isFromTranslateApp, false) {
                dealAutoStartFunction(intent)
            }
        } else {
            // An unknown action makes the service stop itself 2 seconds later.
            scheduleStop()
            START_NOT_STICKY
        }
    }

    private fun dealAutoStartFunction(intent: Intent?) {
        // The action is checked again here because the isRealShow path calls this method without
        // checking it first.
        if (!isSubtitleAction(intent?.action)) {
            AppLog.warn("SubtitleService", "dealAutoStartFunction, action = ${intent?.action}, ignore")
            return
        }
        val target = intent?.getStringExtra("target")
        AppLog.info("SubtitleService", "dealAutoStartFunction, target = $target")
        // A missing or unknown target maps to null and nothing is recorded. For example,
        // "recorder" maps to RECORDER, which is paired with the current record audio info.
        val fluidCardType = when (target) {
            "summary" -> FluidCardType.SUMMARY
            "subtitle" -> FluidCardType.SUBTITLE
            "recorder" -> FluidCardType.RECORDER
            else -> null
        }
        if (fluidCardType != null) {
            CallEntranceData.setSummaryClickCallBack(AutoStartFunctionInfo(fluidCardType, CallEntranceData.getCurrentRecordAudioInfo()))
        }
    }

    private fun isSubtitleAction(action: String?): Boolean {
        return action == "action.oplus.accessibilityassistant.subtitle" ||
            action == "action.oplus.accessibilityassistant.subtitle.video" ||
            action == "action.oplus.accessibilityassistant.subtitle.meeting"
    }

    private fun scheduleStop() {
        // Removing before posting keeps at most one pending stop, so each call restarts the
        // 2-second countdown.
        removeStopRunnable()
        AppLog.debug("SubtitleService", "stopService")
        ThreadResources.getMainHandler().postDelayed(stopRunnable, 2 * 1000L)
    }

    private fun removeStopRunnable() {
        AppLog.debug("SubtitleService", "removeStopRunnable")
        ThreadResources.getMainHandler().removeCallbacks(stopRunnable)
    }

    @SuppressLint("WrongConstant")
    private fun startForegroundNotification(service: Service) {
        val notificationManager = service.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when absent, at IMPORTANCE_MIN, with the same localized text
        // as the notification title.
        if (notificationManager.getNotificationChannel("OppoTranslation") == null) {
            val channelName = service.getString(R.string.common_service_content_os15)
            notificationManager.createNotificationChannel(NotificationChannel("OppoTranslation", channelName, NotificationManager.IMPORTANCE_MIN))
        }

        val notification = Notification.Builder(service.applicationContext, "OppoTranslation")
            .setSmallIcon(R.drawable.global_logo)
            .setContentTitle(service.getString(R.string.common_service_content_os15))
            .build()

        // Reusing the same notification id on each call replaces the existing foreground
        // notification rather than adding another.
        service.startForeground(2103, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        // The flag is set only after startForeground returns, so a throwing call leaves it
        // unchanged.
        isForeground = true
    }
}
