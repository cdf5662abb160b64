/*
 * Sets up the process-wide application object. It stores its context in a companion singleton,
 * starts logging, tracking, fold-mode and dark-mode helpers, and runs file cleanup plus once-a-day
 * settings statistics on a pool thread. On each configuration change it recomputes a screen scale
 * ratio and passes the new configuration to the speech, business and subtitle services; subtitles
 * get a resolution-change signal instead when the ratio moved. A screen broadcast receiver keeps
 * the shared isScreenOff flag: screen-off sets it, and user-present clears it, as does screen-on
 * when the keyguard is not locked.
 */
package com.coloros.accessibilityassistant

import android.app.Application
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.os.Process
import app.translate.util.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ContextInitHelper
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackBase
import com.coloros.accessibilityassistant.bury.SettingTrackReporter
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.SubtitleStyle
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppInfoUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.AudioPermissionHelper
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.DarkModeHelper
import com.coloros.accessibilityassistant.utils.FileUtils
import com.coloros.accessibilityassistant.utils.FoldModeUtils
import com.coloros.accessibilityassistant.utils.LanguageUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.SurfaceConfigurationUtil
import com.coloros.accessibilityassistant.utils.SystemUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.widget.CustomSnakeToast
import com.coloros.accessibilityassistant.widget.OverlayPermissionDialog
import router.Router
import router.RouterServiceLocator
import business.BusinessBinderSet
import business.BusinessServiceLocator
import speech.PanelCallbacks
import speech.SpeechImplRouter
import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

/**
 * As ContextOwner it returns itself as the context, so ContextInitHelper.initContextFromComponent
 * in onCreate receives this application object.
 */
open class AccessibilityApplication : Application(), ContextInitHelper.ContextOwner {
    override val context: Context
        get() = this

    override fun attachBaseContext(base: Context?) {
        // The base context is swapped for the one SystemUtils.applyDisplayDensity returns before
        // super attaches it; a null base is passed through as null.
        super.attachBaseContext(base?.let { SystemUtils.applyDisplayDensity(it) })
        // Assigned before onCreate so the companion getters already work during early startup;
        // getInstance casts this value until sInstance is set in onCreate.
        sContext = this
        AppLog.debug(TAG, "attachBaseContext, sContext = $sContext")
    }

    override fun onCreate() {
        super.onCreate()
        // Runs first in onCreate, before any helper below that may read the context through
        // ContextInitHelper.
        ContextInitHelper.initContextFromComponent(this)

        SystemUtils.init(this)
        LanguageUtils.hasLocaleChanged(this)
        // From here on getInstance returns sInstance directly instead of casting sContext.
        sInstance = this
        AppLog.registerLogSwitchObserver(this)
        LogUtils.registerLogSwitchObserver(this)

        TrackBase.initTrack(this)
        val pid: Int = Process.myPid()
        val uid: Int = Process.myUid()
        AppLog.warn(TAG, "pid:$pid" + "uid:$uid")
        DarkModeHelper.getInstance().uiModeChanged(this)
        // The version name of that package is only logged below; a missing package gives null,
        // which is logged as text.
        val ttsVersionName: String? =
            AppInfoUtils.getVersionName(this, "com.coloros.translate.engine")
        val newConfig =
            resources.configuration
        // Applies the startup configuration to FoldModeUtils once, because onConfigurationChanged
        // only fires on later changes; the observer below then covers fold-state updates.
        FoldModeUtils.onConfigurationChanged(
            this,
            newConfig
        )
        FoldModeUtils.registerFoldModeObserver(
            this,
            mFoldModeObserver
        )
        AppLog.warn(
            TAG, "TTSv:" + ttsVersionName
        )

        // Runs on the main thread, so the auto-open switch is already reset before any pool work
        // starts.
        resetSubtitlePref()
        SettingUtils.registerQueueContentObserver(this)
        // Deletes expired summary and record files off the main thread, then calls two
        // SettingUtils queries whose return values are not used here, then runs the daily report.
        ThreadUtils.executeOnPool {
            //应用启动的时候去删除一些临时文件
            FileUtils.deleteExpiredSummaries()
            FileUtils.deleteExpiredRecordSummaries()
            SettingUtils.isFeatureEnabled()
            SettingUtils.isCallSummarySupported()
            reportSettingState()
        }
        val lockFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        // Registered for the life of the process; it is the only writer of isScreenOff besides its
        // initial value.
        registerReceiver(screenBroadcastReceiver, lockFilter)
    }

    /**
     * Called only from reportSettingState, so the shortcut state shares its once-a-day gate.
     */
    private fun reportBuryState() {
        //功能不可用时，不上报埋点数据
        if (VersionUtils.isFeatureDisabled()) {
            return
        }

        val isShortCutEnable: Boolean =
            (RouterServiceLocator.getInstance().router as Router?)?.hasShortcut() ?: false
        SettingTrackReporter.staticReportShortCutState(isShortCutEnable)
    }

    /**
     * If the user has agreed to the subtitle statement,
     * disable the automatically pop-up subtitle function.
     */
    private fun resetSubtitlePref() {
        if (SubtitlePrefDb.isSubtitleStatementAgreed()) {
            SubtitlePrefDb.setAutoOpenSubtitleSwitch(
                applicationContext,
                false
            )
        }
    }

    /**
     * 静态数据上传
     */
    private fun reportSettingState() {
        // Reports only when AppUtils.isSameDay judges the current time not to be the same day; the
        // final step stores today's date through ConfigPrefs.
        try {
            if (!AppUtils.isSameDay(
                    sInstance,
                    System.currentTimeMillis()
                )
            ) {
                val csOpen: Boolean =
                    SettingUtils.getCallSummarySwitchStatus()
                SummaryDataTrackReporter.reportCallSummarySwitchState(csOpen)
                // AIGC authorization and summary statement states are sent only while the
                // call-summary switch is off.
                if (!csOpen) {
                    val aigcAuthori: Boolean =
                        SettingUtils.isAigcAuthorized()
                    val statement: Boolean =
                        SettingUtils.getSummaryStatement()
                    SummaryDataTrackReporter.reportAigcAuthorizedState(aigcAuthori)
                    SummaryDataTrackReporter.reportSummaryStatementState(statement)
                }

                SummaryDataTrackReporter.reportSmoothSwitchState(
                    SubtitlePrefDb.isSmoothSwitchOn()
                )
                SummaryDataTrackReporter.reportSpecialModeState(
                    SubtitlePrefDb.isSpecialModeEnabled()
                )
                SummaryDataTrackReporter.reportAutoRecordSwitchState(
                    SubtitlePrefDb.isAutoRecordSwitchOn()
                )
                SummaryDataTrackReporter.reportAutoSmartVoiceSwitchState(
                    SubtitlePrefDb.isAutoSmartVoiceSwitchOn()
                )

                val fontSizeLevel: SubtitleStyle.FontSizeLevel =
                    SubtitleStyle.FontSizeLevel.fromLevel(SubtitlePrefDb.getSubtitleFontSize())
                SettingTrackReporter.staticReportSubtitlePreference(
                    fontSizeLevel.fontSize,
                    SubtitlePrefDb.getSubtitleBackgroundAlpha()
                )
                reportBuryState()
                SettingTrackReporter.staticReportLanguageSetting(
                    SubtitlePrefDb.getCachedSourceLanguage(),
                    SubtitlePrefDb.getTargetLanguage(),
                    SubtitlePrefDb.isTwoLanguageSupported()
                )
                // The date is formatted as yyyy/MM/dd using the default locale and time zone.
                val sef = SimpleDateFormat("yyyy/MM/dd")
                val timeString = sef.format(System.currentTimeMillis())
                ConfigPrefs.setStaticStatisticsTime(timeString)
            }
        }catch (t : Throwable) {
            AppLog.debugThrowable(TAG,"staticReportSettingState: got an exception:",t)

        }
    }
    /**
     * The current scale ratio; mOldScaleResolution keeps the one before the latest change. Both
     * start at 1.0, so the first change is compared against 1.0.
     */
    private var mInitScaleResolution: Float = 1.0f
    private var mOldScaleResolution: Float = 1.0f

    override fun onConfigurationChanged(newConfig: Configuration) {
        // On fold screens the ratio is pinned to 1.0, so a change is seen only when the previous
        // ratio was something else.
        if(FoldModeUtils.isFoldScreen()){
            mOldScaleResolution = mInitScaleResolution
            mInitScaleResolution = 1.0f
            AppLog.debug(TAG,"onConfigurationChanged() fold, mInitScaleResolution: "+mInitScaleResolution)
        }else{
            val scrW = ScreenUtils.getScreenWidth(this)
            val scrH = ScreenUtils.getScreenHeight(this)
            mOldScaleResolution = mInitScaleResolution
            // Scale ratio is the shorter side of the current screen over the width from
            // SystemUtils. For example, 1080 x 2400 over 1080 gives 1.0, and 720 x 1600
            // over 1080 gives about 0.67.
            mInitScaleResolution = min(scrW, scrH) * 1.0f / SystemUtils.getScreenWidth()
            AppLog.debug(TAG,"onConfigurationChanged() mInitScaleResolution: "+mInitScaleResolution)
        }
        if (newConfig.fontScale != 1F || newConfig.densityDpi != initialDensityDpi ||
            mInitScaleResolution != mOldScaleResolution) {
            resources
            AppLog.debug(
                TAG,
                "onConfigurationChanged() fontScale: ${newConfig.fontScale} densityDpi: ${newConfig.densityDpi} mInitScaleResolution: $mInitScaleResolution"
            )
        }
        // Called after the ratio is updated, so the services below see the new ratio fields when
        // they are notified.
        super.onConfigurationChanged(newConfig)
        AppLog.debug(TAG, "onConfigurationChanged() newConfig: $newConfig")
        FoldModeUtils.onConfigurationChanged(this, newConfig)
        // A service that is absent or of another type yields null from the safe cast, and its
        // callback is skipped.
        val panelCallbacks: PanelCallbacks? = SpeechImplRouter.instance.getServiceInterface() as? PanelCallbacks
        panelCallbacks?.onConfigurationChanged(newConfig)
        val binderSet: BusinessBinderSet? = BusinessServiceLocator.getInstance().getBinderSet()
        binderSet?.onConfigurationChanged(newConfig)

        AppLog.debug(TAG, "onConfigurationChanged() mInitScaleResolution: $mInitScaleResolution  mOldScaleResolution="+mOldScaleResolution)
        // Subtitles get one of two calls. A move from 1.0 to about 0.67 calls only
        // onResolutionChange; an unchanged ratio forwards the full configuration instead.
        if(mInitScaleResolution != mOldScaleResolution){
            val callback: ServiceCallback? = SubtitleImplRouter.instance.getServiceInterface() as? ServiceCallback
            callback?.onResolutionChange()
        }else{
            val callback: ServiceCallback? = SubtitleImplRouter.instance.getServiceInterface() as? ServiceCallback
            callback?.onConfigurationChanged(newConfig)
        }

        // Dark mode, the overlay and audio permission dialogs, and the toast are updated after
        // every service has been notified.
        DarkModeHelper.getInstance().updateUiMode(newConfig)
        OverlayPermissionDialog.onConfigChange()
        AudioPermissionHelper.refreshDialogIfShowing()
        CustomSnakeToast.dismissCurrent()
    }

    companion object {
        /**
         * Null until onCreate runs; getInstance covers that gap with sContext.
         */
        private var sInstance: AccessibilityApplication? = null
        private val TAG: String = "AccessibilityApplication"
        /**
         * The getter's JVM name is sContext, so Java callers see
         * AccessibilityApplication.sContext() instead of getSContext for the property.
         */
        @get:JvmName("sContext")
        lateinit var sContext: Context
        /**
         * Shared flag read through the companion; the private setter fixes the reference, and only
         * the receiver changes its value with set.
         */
        var isScreenOff = AtomicBoolean(false)
            private set

        // The app object is set in onCreate; before that (module init in the shadow's onCreate)
        // it is the context set in attachBaseContext, which is the same object.
        @JvmStatic
        fun getInstance(): AccessibilityApplication = sInstance ?: sContext as AccessibilityApplication

        // Not @JvmStatic: the app object's own getContext() (ContextOwner) has that JVM name.
        fun getContext(): Context = sContext

        @JvmStatic
        fun getSContext(): Context = sContext

        /**
         * Uses the application context when one exists and falls back to sContext otherwise.
         */
        @JvmStatic
        fun getAppContext(): Context = sContext.applicationContext ?: sContext

        @JvmStatic
        fun getAppCtx(): Context = getAppContext()

        @JvmStatic
        fun getApplication(): Application = getInstance()

        fun application(): Application = getInstance()

        fun instance(): AccessibilityApplication = getInstance()

        @get:JvmName("contextValue")
        val context: Context get() = sContext

        @get:JvmName("appContextValue")
        val appContext: Context get() = getAppContext()

        @get:JvmName("instanceValue")
        val instance: AccessibilityApplication get() = getInstance()

        /**
         * Returns the density captured once when the companion was initialized, not the current
         * one; onConfigurationChanged compares against the same value.
         */
        fun getDensityDpi(): Int = initialDensityDpi

        /**
         * Read once, when the companion object is first initialized, and never refreshed.
         */
        private val initialDensityDpi = SurfaceConfigurationUtil.getDefaultDisplayDensity()
    }

    /**
     * Runs on the main looper, so onChange and the deferred work below share one thread with
     * onConfigurationChanged.
     */
    private val mFoldModeObserver: ContentObserver = object :
        ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            AppLog.debug(TAG, "mFoldModeObserver: onChange:")
            // Re-applies the application's configuration 1000 ms after a fold-state change,
            // through ThreadUtils.replaceOnMain, and logs the fold state at that moment.
            ThreadUtils.replaceOnMain(1000L) {
                AppLog.debug(TAG, "mFoldModeObserver: foldstate:" + FoldModeUtils.getFoldState())
                FoldModeUtils.onConfigurationChanged(
                    sContext,
                    resources.configuration
                )
            }
        }


    }
    /**
     * Keeps isScreenOff true from screen-off until the device is found unlocked on screen-on or
     * the user unlocks it.
     */
    private val screenBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    AppLog.info(TAG, "ACTION_SCREEN_OFF")
                    isScreenOff.set(true)
                }
                
                Intent.ACTION_SCREEN_ON -> {
                    AppLog.info(TAG, "ACTION_SCREEN_ON")
                    // 屏幕点亮后，不立即重置状态，而是延迟检查锁屏状态
                    Handler(Looper.getMainLooper()).postDelayed({
                        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                        // A missing KeyguardManager counts as unlocked for both checks, so the
                        // flag is cleared.
                        val isKeyguardLocked = keyguardManager?.isKeyguardLocked ?: false
                        val isDeviceLocked = keyguardManager?.isDeviceLocked ?: false
                        
                        AppLog.info(TAG, "ACTION_SCREEN_ON: isDeviceLocked = $isDeviceLocked, isKeyguardLocked = $isKeyguardLocked")
                        
                        // 两个都是 false，说明设备未锁定，将 isScreenOff 重置为 false
                        if (!isKeyguardLocked && !isDeviceLocked) {
                            isScreenOff.set(false)
                            AppLog.info(TAG, "ACTION_SCREEN_ON: screen is not locked (call scenario), reset isScreenOff to false")
                        } else {
                            // 仍处于锁屏，保持 isScreenOff 为 true
                            AppLog.info(TAG, "ACTION_SCREEN_ON: screen is still locked, keep isScreenOff as true")
                        }
                    }, 100) // 延迟100ms
                }
                // Unlocking always clears the flag, whatever the earlier screen-on check decided.
                Intent.ACTION_USER_PRESENT -> {
                    AppLog.info(TAG, "ACTION_USER_PRESENT")
                    isScreenOff.set(false)

                }
            }
        }
    }
}
