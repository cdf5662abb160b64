/*
 * Acts as a ContentProvider used only through call(): its query, insert, delete, update and
 * getType return null or 0. One method returns update extras built by SceneServiceUtils. The other
 * reads an event name and an OplusAppEnterInfo parcelable and passes them to showRecommendCard.
 * showRecommendCard runs on a background pool and checks a chain of conditions, stopping at the
 * first that fails. It then builds a seedling card intent with JSON init data and sends it after a
 * one-second delay. isServiceAvailable separately tests whether an explicit service component
 * resolves.
 */
package com.coloros.accessibilityassistant

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallEntranceData
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.BreathModeUtils
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.SceneServiceUtils
import com.oplus.app.OplusAppEnterInfo
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.json.JSONObject

class SceneServiceProvider : ContentProvider() {
    /**
     * Returning true reports a successful load; no state is prepared here.
     */
    override fun onCreate(): Boolean {
        AppLog.d(TAG, "onCreate")
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        AppLog.d(TAG, "call:$method")
        when (method) {
            REQUEST_APP_SWITCH_CONFIG -> {
                return SceneServiceUtils.createUpdateExtras()
            }

            NOTIFY_APP_SWITCH_UPDATE -> {
                // Missing extras or key give an empty name, which matches no event, so
                // showRecommendCard stops after its region check.
                val eventName = extras?.getString(KEY_EVENT_NAME, null) ?: ""
                // The card path runs only when the source info key is present; an event name alone
                // is not enough.
                if (extras != null && extras.containsKey(KEY_SOURCE_INFO)) {
                    // Failures while reading the parcelable are logged and swallowed, so call
                    // still returns normally.
                    runCatching<Any, Unit> {
                        val sourceInfo =
                            extras.getParcelable<OplusAppEnterInfo>(KEY_SOURCE_INFO)
                        // launchedFromPackage may be null; showRecommendCard stores it as an empty
                        // string.
                        showRecommendCard(eventName, sourceInfo?.launchedFromPackage)
                    }.onFailure {
                        AppLog.e(TAG, "call: getParcelable error ${it.message}")
                    }
                }
            }
        }

        // Both branches fall through here, and the base ContentProvider.call returns null, so the
        // notify method and unknown methods yield null.
        return super.call(method, arg, extras)
    }

    companion object {
        private const val TAG = "SceneServiceProvider"

        private const val REQUEST_APP_SWITCH_CONFIG = "request_app_switch_config"
        private const val NOTIFY_APP_SWITCH_UPDATE = "notify_app_switch_update"

        private const val KEY_EVENT_NAME = "eventName"
        private const val KEY_SOURCE_INFO = "sourceInfo"

        private const val EVENT_ACTIVITY_ENTER = "activityEnter"

        private const val EX_SYSTEM_SERVICE_PACKAGE_NAME = "com.oplus.exsystemservice"
        private const val EX_SYSTEM_SERVICE_CLASS_NAME =
            "com.oplus.exsystemservice.scenerecommend.SceneRecommendService"

        const val SEEDING_CARD_ACTION =
            "pantanal.intent.business.app.system.ACCESSIBILITY_COMMAND"

        private const val KEY_AI_SPEECH_AUTO_SWITCH = "ai_speech_auto_switch"

        /**
         * Delay in milliseconds between passing the checks and sending the card.
         */
        private const val DELAY_SHOW_RECOMMEND = 1000L

        @JvmStatic
        fun showRecommendCard(eventName: String?, scenePackage: String?) {
            // Everything runs on the pool, so the caller returns before any check is evaluated.
            ThreadUtils.executeOnPool {
                if (!SmartVoiceDataManger.isRegionSupportSmartVoice()) {
                    AppLog.i(TAG, "call: isRegionSupportSmartVoice false")
                    return@executeOnPool
                }
                // Only app-enter and activity-enter events can produce a card; other names end
                // silently after the region check.
                if (eventName == EVENT_APP_ENTER || eventName == EVENT_ACTIVITY_ENTER) {
                    // Checks run in this order: recommendation allowed, subtitle engine not
                    // saving, power save off, children mode off, breath mode off, system user in
                    // foreground. The first one that fails logs and returns.
                    if (!SmartVoiceDataManger.canShowRecommendCard()) {
                        AppLog.i(TAG, "call: not recommend")
                        return@executeOnPool
                    }
                    if (ApplicationMutualExclusionControl.isSubtitleEngineSaving()) {
                        AppLog.i(TAG, "call: is real show")
                        return@executeOnPool
                    }
                    if (SettingUtils.isPowerSaveMode()) {
                        AppLog.i(TAG, "call, isPowerSaveMode")
                        return@executeOnPool
                    }
                    if (CommonUtil.isChildrenModeOn) {
                        AppLog.i(TAG, "call, isChildMode")
                        return@executeOnPool
                    }
                    if (BreathModeUtils.isBreathMode(AccessibilityApplication.getApplication())) {
                        AppLog.i(TAG, "call, isBreathMode")
                        return@executeOnPool
                    }
                    if (!AppUtils.isSystemUserForeground()) {
                        AppLog.i(TAG, "call, isSystemUserForeground = false")
                        return@executeOnPool
                    }
                    AppLog.d(TAG, "call: send fluid intent")
                    // Records the launching package for CallEntranceData; null becomes "".
                    CallEntranceData.setLastCallName(scenePackage ?: "")
                    val flag = SeedlingIntentFlagEnum.START
                    val option = SeedlingCardOptions()
                    option.requestHideStatusBar = false
                    option.requestShowPanel = true
                    option.milestone = true
                    option.grade = 4
                    // The card is hidden from the lock-screen notification and status bar hosts.
                    option.setLockScreenShowHostMap(
                        mapOf(
                            SeedlingHostEnum.Notification to false,
                            SeedlingHostEnum.StatusBar to false
                        )
                    )
                    option.remindType = 12
                    // Resulting shape is {"initData":{"title":…,"addtional":…,"start":…}}, with
                    // strings resolved in the locale active at this moment.
                    val extras = JSONObject()
                    val initData = JSONObject()
                    initData.put(KEY_TITLE, ResourceUtils.getString(R.string.global_aigc_settings_title))
                    initData.put(KEY_ADDTIONAL, ResourceUtils.getString(R.string.fluid_recommend_desc))
                    initData.put(KEY_START, ResourceUtils.getString(R.string.action_open))
                    extras.put(KEY_INIT_DATA, initData)
                    val intent = SeedlingIntent(
                        action = SEEDING_CARD_ACTION,
                        flag = flag,
                        extras = extras,
                        cardOptions = option,
                    )
                    // This second task runs a second later without rechecking the conditions, so a
                    // state change during the delay does not stop the send.
                    ThreadUtils.executeOnPool(DELAY_SHOW_RECOMMEND) {
                        SeedlingTool.sendSeedling(
                            AccessibilityApplication.getApplication(), intent
                        )
                    }
                }
            }
        }

        @JvmStatic
        fun isServiceAvailable(context: Context, packageName: String, className: String): Boolean {
            val intent = Intent()
            intent.component = ComponentName(packageName, className)
            // The component is explicit, so the result is non-empty only when that exact service
            // is installed and resolvable; a null result is treated as empty.
            val resolveIntent = context.packageManager.queryIntentServices(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            ) ?: emptyList()
            return resolveIntent.isNotEmpty()
        }

        const val KEY_CALL_PACKAGE = "call_package"
        const val EVENT_APP_ENTER = "appEnter"
        /**
         * KEY_TITLE, KEY_ADDTIONAL and KEY_START name the fields placed inside initData by
         * showRecommendCard.
         */
        const val KEY_ADDTIONAL = "addtional"
        const val KEY_TITLE = "title"
        const val KEY_START = "start"
        private const val KEY_INIT_DATA = "initData"
        private const val KEY_TARGET_NAME = "targetName"
    }
}
