/*
 * Watches posted notifications for a third-party app's call notification, taking its title as the
 * caller's name and storing it in ThirdAppUserNameManager under that app's package. On creation it
 * clears stored names, adds itself to the secure enabled-listeners setting if absent, registers as
 * a system listener, and loads the three localized call phrases used for matching. Once connected
 * it scans the notifications already showing, then each new one; the first match sets a flag that
 * blocks further updates until the service is created again. Other components reach it through the
 * companion's bind, passing a string that onBind keeps.
 */
package com.coloros.translate

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.provider.Settings
import android.service.notification.StatusBarNotification
import androidx.annotation.Keep
import app.util2.LogUtils
import app.util2.ThreadUtils
import com.coloros.translate.engine.base.R
import com.oplus.wrapper.service.notification.NotificationListenerService
import kotlinx.coroutines.Job

@Keep
class UserNameNotificationListenerService : NotificationListenerService() {
    /**
     * Set after the first stored name and checked first in updateUserName, so one name is recorded
     * per service lifetime; cleared in onCreate and onDestroy.
     */
    private var hasUpdateUserName = false

    private var resetUserNameJob: Job? = null

    /**
     * Taken from the bind intent's EXTRA_KEY extra; stays empty when the extra is absent.
     */
    private var mActiveRecordingPackage = ""

    /**
     * Loaded in onCreate from resources; being lateinit, reading them before that throws.
     */
    private lateinit var videoCallTitle: String
    private lateinit var voiceCallTitle: String
    private lateinit var callingTitle: String

    companion object {
        private const val TAG = "UserNameNotificationListenerService"
        private const val WE_CHAT_PACKAGE = "com.tencent.mm"
        private const val TENCENT_QQ_PACKAGE = "com.tencent.mobileqq"
        private const val REMINDER_CHANNEL_ID = "reminder_channel_id"
        private const val ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners"
        const val METHOD_REGISTER_NOTIFICATION_LISTENER = "register_notification_listener"
        const val METHOD_GET_NOTIFICATION_NAME = "get_notification_name"
        const val METHOD_RESET_NOTIFICATION_NAME = "reset_notification_name"
        const val EXTRA_KEY = "param"
        const val USER_NAME_KEY = "user_name"
        const val EXTRA_SYNC = "isSync"

        /**
         * One shared connection whose callbacks only log; unbind passes this same object so the
         * system can match it to the earlier bind.
         */
        private val serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                LogUtils.debug(TAG, "onServiceConnected:")
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                LogUtils.debug(TAG, "onServiceDisconnected:")
            }
        }

        @JvmStatic
        fun bindService(context: Context, arg: String) {
            bind(context, arg)
        }

        @JvmStatic
        fun unbindService(context: Context) {
            unbind(context)
        }

        /**
         * arg travels as EXTRA_KEY for onBind to read; BIND_AUTO_CREATE starts the service if it
         * is not running, and any exception is logged rather than thrown.
         */
        fun bind(context: Context, arg: String) {
            try {
                val intent = Intent(context, UserNameNotificationListenerService::class.java)
                LogUtils.debug(TAG, "key: $arg")
                intent.putExtra(EXTRA_KEY, arg)
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            } catch (e: Throwable) {
                LogUtils.warn(TAG, "bind user name fail: ${e.message}")
            }
        }

        /**
         * Unbinding a connection that is not bound throws IllegalArgumentException, which is
         * caught and logged here.
         */
        fun unbind(context: Context) {
            try {
                context.unbindService(serviceConnection)
            } catch (e: Throwable) {
                LogUtils.warn(TAG, "unbind fail: ${e.message}")
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        LogUtils.debug(TAG, "onBind")
        mActiveRecordingPackage = intent.getStringExtra(EXTRA_KEY) ?: ""
        LogUtils.debug(TAG, "mActiveRecordingPackage:$mActiveRecordingPackage")
        // The base listener's binder is returned so the system can still deliver callbacks.
        return super.onBind(intent)
    }

    /**
     * For the package in WE_CHAT_PACKAGE only notifications on REMINDER_CHANNEL_ID qualify; every
     * other package passes, leaving the call-text check to decide.
     */
    private fun canUpdateUserName(
        notificationPkg: String,
        sbn: StatusBarNotification
    ): Boolean {
        return if (notificationPkg == WE_CHAT_PACKAGE) {
            sbn.notification.channelId == REMINDER_CHANNEL_ID
        } else {
            true
        }
    }


    override fun onCreate() {
        super.onCreate()
        // Clears names left by an earlier instance before any notification can set a new one.
        ThirdAppUserNameManager.resetUserName()
        hasUpdateUserName = false
        LogUtils.debug(TAG, "onCreate")
        // Must be set before registerAsSystemService and the string lookups below, which both read
        // it.
        mContext = applicationContext
        configPackageInSystemSetting()
        registerAsSystemService()

        videoCallTitle = mContext.resources.getString(R.string.video_call)
        voiceCallTitle = mContext.resources.getString(R.string.voice_call)
        callingTitle = mContext.resources.getString(R.string.call_in_progress)
    }

    override fun onDestroy() {
        LogUtils.debug(TAG, "onDestroy")
        // A whole reset, which also cancels any delayed removal pending in the manager.
        ThirdAppUserNameManager.resetUserName()
        hasUpdateUserName = false
        resetUserNameJob?.cancel()
        resetUserNameJob = null
        super.onDestroy()
    }

    override fun onListenerConnected() {
        LogUtils.debug(TAG, "onListenerConnected")
        super.onListenerConnected()
        // A null result returns without scanning, so only later posted notifications can set a
        // name.
        val activeNotifications = activeNotifications
        if (activeNotifications == null) {
            LogUtils.warn(TAG, "onListenerConnected activeNotifications is null")
            return
        }
        LogUtils.debug(TAG, "getActiveNotifications: ${activeNotifications.size}")
        // The captured array is walked off the main thread; the first notification with call text
        // sets hasUpdateUserName and the rest are skipped.
        ThreadUtils.runInBackground {
            LogUtils.debug(TAG, "getActiveNotifications: start in io")
            activeNotifications.forEach {
                updateUserName(it)
            }
        }
    }

    override fun onListenerDisconnected() {
        LogUtils.debug(TAG, "onListenerDisconnected")
        super.onListenerDisconnected()
    }

    override fun onNotificationPosted(statusBarNotification: StatusBarNotification) {
        updateUserName(statusBarNotification)
    }

    /**
     * 配置白名单 com.coloros.accessibilityassistant/com.coloros.translate.UserNameNotificationListenerService
     */
    private fun configPackageInSystemSetting() {
        LogUtils.debug(TAG, "configPackageInSystemSetting")
        val targetPkgName = "com.coloros.accessibilityassistant"
        val configString = Settings.Secure.getString(
            contentResolver, ENABLED_NOTIFICATION_LISTENERS
        )
        // A plain substring test on the package, so any entry from that package, under any class,
        // counts as present and nothing is written.
        if (!(configString != null && configString.contains(targetPkgName))) {
            // Entries are colon-joined, each as package/class. An existing value "x" becomes
            // "x:com.coloros.accessibilityassistant/com.coloros.translate.UserNameNotificationListenerService".
            val listenerEntry = "${targetPkgName}/${this@UserNameNotificationListenerService.javaClass.name}"
            val notificationListeners = if (configString.isNullOrEmpty()) listenerEntry else "${configString}:${listenerEntry}"
            LogUtils.debug(TAG, "configPackageInSystemSetting  :$notificationListeners")
            Settings.Secure.putString(
                contentResolver,
                ENABLED_NOTIFICATION_LISTENERS,
                notificationListeners
            )
        } else {
            LogUtils.warn(TAG, "has alrealy in config!")
        }
    }

    private lateinit var mContext: Context

    /**
     * Steps run in order: flag check, extras read, package filter, call-text match. Example: text
     * containing the voiceCallTitle phrase with title "Alex" stores "Alex" under the posting
     * package; a null title stores "".
     */
    private fun updateUserName(sbn: StatusBarNotification) {
        if (hasUpdateUserName) {
            LogUtils.debug(TAG, "updateUserName has been called once, skip")
            return
        }
        val notification = sbn.notification
        val extras = notification.extras
        val notificationPkg = sbn.packageName
        val notificationText = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
        val notificationTitle = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
        if (!canUpdateUserName(notificationPkg, sbn)) {
            LogUtils.warn(TAG, "updateUserName notificationPackage no need save, return")
            return
        }
        // A null text never matches, because the safe call yields null, which is not equal to
        // true.
        if (notificationText?.contains(voiceCallTitle) == true
            || notificationText?.contains(videoCallTitle) == true
            || notificationText?.contains(callingTitle) == true) {

            LogUtils.debug(TAG, "updateUserName, notificationTitle = $notificationTitle")
            ThirdAppUserNameManager.updateUserName(notificationPkg, notificationTitle ?: "")
            hasUpdateUserName = true
            LogUtils.debug(TAG, "updateUserName completed, set hasUpdateUserName = true")
        }
    }

    private fun registerAsSystemService() {
        try {
            LogUtils.debug(TAG, "javaClass.canonicalName:${this@UserNameNotificationListenerService.javaClass.canonicalName}")
            // The component pairs the fixed package with this class's canonical name; any failure
            // is only logged, and the service keeps running without this registration.
            super.registerAsSystemService(
                mContext,
                ComponentName(
                    "com.coloros.accessibilityassistant",
                    this@UserNameNotificationListenerService.javaClass.canonicalName
                ),
                -1
            )
        } catch (e: Throwable) {
            LogUtils.error(TAG, "Unable to register notification listener: $e")
        }
    }
}
