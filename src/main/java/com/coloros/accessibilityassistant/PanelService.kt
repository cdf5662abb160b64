/*
 * Runs a foreground service that keeps a silent notification linking to this app's details page in
 * Settings, and on the panel action either asks for overlay permission or toggles the smart voice
 * floating view. onCreate posts the notification and records a baseline Configuration, and
 * onConfigurationChanged rebuilds the notification only when locale or layout direction differs
 * from that baseline. lastToggleTime debounces repeated panel requests. The companion flag
 * sPanelShowing is process-wide state that other code can read and set. onDestroy releases the
 * dialog, unregisters the self-protect alarm and removes the notification.
 */
package com.coloros.accessibilityassistant

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.IBinder
import android.provider.Settings
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackBase
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.accessibilityassistant.utils.SelfProtectMonitor
import com.coloros.accessibilityassistant.widget.OverlayPermissionDialog
import kotlin.math.abs

/**
 * 语音助手面板的前台服务
 */
class PanelService : Service() {
    /**
     * 上次点击事件的时间
     */
    private var lastToggleTime: Long = 0

    /**
     * Baseline for onConfigurationChanged; it is filled from resources in onCreate and replaced
     * only when a relevant change passes the filter.
     */
    private var lastConfig = Configuration()

    /**
     * 配置改变的回调，语言或布局方向变化时刷新前台通知
     * @param newConfig Configuration
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        
        if (!newConfig.isRelevantConfigChange(lastConfig)) {
            return
        }
        // Unrelated changes leave this copy stale, which does not matter because only the locale
        // and layout-direction bits of the diff are ever read.
        lastConfig.setTo(newConfig)
        
        // Rebuilding reloads the localized app name used as both channel name and notification
        // title.
        showForegroundNotification()
    }

    /**
     * diff returns a bitmask of changed fields. Switching language sets CONFIG_LOCALE, so this
     * returns true; a rotation alone changes other bits and returns false.
     */
    private fun Configuration.isRelevantConfigChange(old: Configuration): Boolean {
        val diffs = diff(old)
        return (diffs and ActivityInfo.CONFIG_LAYOUT_DIRECTION) != 0 || (diffs and ActivityInfo.CONFIG_LOCALE) != 0
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.d(TAG, "onCreate()")
        // The notification is posted and the service promoted to foreground before tracking or
        // alarm registration run.
        showForegroundNotification()
        TrackBase.trackServiceUse(AccessibilityApplication.getApplication())
        //创建自保护报警
        SelfProtectMonitor.registerSelfProtectAlarmBroadCast(TAG)
        // The baseline is taken after setup, so the first configuration callback is compared
        // against the configuration at creation time.
        lastConfig.setTo(getResources().configuration)

    }

    override fun onDestroy() {
        OverlayPermissionDialog.releaseDialog()
        AppLog.d(TAG, "onDestroy() removed self protect stage.")
        //取消自保护报警
        SelfProtectMonitor.unRegisterSelfProtectAlarmBroadCast(TAG)
        cancelForegroundNotification()
        super.onDestroy()
    }

    /**
     * Only the panel action does anything. If overlay permission is missing, the dialog is posted
     * and START_NOT_STICKY is returned without touching the panel. Otherwise the panel is toggled
     * and then the statement/network check runs. Every other intent gets the default return value.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.d(TAG, "onStartCommand()")
        if ("com.coloros.accessibilityassistant.panel" == intent?.action) {
            if (tryShowFluidCard()) {
                return START_NOT_STICKY
            }
            showFloatPanel(false)
            requestOverlayPermissionIfMissing()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 未确认声明状态时执行网络检查
     */
    private fun requestOverlayPermissionIfMissing() {
        // The network check runs only while the stored statementType is false.
        if (!ConfigPrefs.statementType) {
            NetUtils.checkNetwork(this)
        }
    }

    /**
     * 触发智能语音面板显示；紧急拨号界面下不触发，200ms 内的重复触发被忽略
     */
    private fun showFloatPanel(bTtsAutoStart: Boolean) {
        // A null top component makes the comparison false, so the panel still toggles.
        val componentName = CommonUtil.topComponentName
        if ("com.android.phone.EmergencyDialer" == componentName?.className) {
            return
        }
        // abs also accepts a clock that moved backwards. With lastToggleTime at 0 the first call
        // passes; a call 150 ms later is ignored, and one 250 ms later toggles again.
        if (abs(System.currentTimeMillis() - lastToggleTime) > 200) {
            lastToggleTime = System.currentTimeMillis()
            // The flag is set true on every accepted toggle; only setPanelShowing clears it.
            sPanelShowing = true
            FloatViewManager.getInstance().toggleSmartVoiceView(bTtsAutoStart)
        }
    }

    private fun tryShowFluidCard(): Boolean {
        // 缺少悬浮窗权限时弹出授权对话框
        val helper = OverlayPermissionDialog
        // A true result tells onStartCommand to stop before showing the panel.
        if (helper.needsOverlayPermission(applicationContext)) {
            helper.postShowPermissionDialog()
            return true
        } else {
            return false
        }
    }

    private fun showForegroundNotification() {
        val appName = getString(R.string.app_name)
        val info = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        info.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        info.setPackage("com.android.settings")
        info.data = Uri.fromParts("package", applicationContext.packageName, null)
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so each
        // rebuild carries a fresh intent.
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, info,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        // The channel id is TAG; creating it again with the same id updates the name after a
        // locale change.
        val channel = NotificationChannel(TAG, appName, NotificationManager.IMPORTANCE_NONE)
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(channel)
        // The old notification is cancelled before the rebuilt one is posted under the same id.
        nm.cancel(NOTIFICATION_ID)
        val notification = Notification.Builder(applicationContext, TAG)
            .setSmallIcon(R.drawable.app_icon)
            .setContentTitle(getString(R.string.app_name))
            .setContentIntent(pendingIntent).build();
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
    }

    private fun cancelForegroundNotification() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes every notification this app posted, not only NOTIFICATION_ID.
        nm.cancelAll()
        stopForeground(true)
    }

    companion object {
        private const val TAG = "PanelService"
        private const val NOTIFICATION_ID = 1001
        /**
         * Not reset in onDestroy, so it keeps its last value after the service stops.
         */
        private var sPanelShowing: Boolean = false

        /**
         * 是否 侧边栏 显示状态
         * @return
         */
        fun isPanelShowing(): Boolean = sPanelShowing

        /**
         * 设置侧边栏 显示状态
         * @param panelShowing
         */
        fun setPanelShowing(panelShowing: Boolean) {
            sPanelShowing = panelShowing
        }

        fun stopPanelService(context: Context?) {
            // A null context makes this a no-op.
            context?.stopService(Intent(context, PanelService::class.java))
        }
    }
}
