/*
 * Finds which apps are playing audio by reading a process id list from an AudioManager parameter,
 * mapping each pid to a package through OplusActivityManager and each package to a display name
 * through AppUtils. Results from deliverSceneAppName are appended to sceneRecords, and its first
 * entry counts as the current app until clearSceneInfo empties it; each access takes that list's
 * lock. Slow queries run on a background HandlerThread that ensureThread creates on demand and
 * quitThread tears down; the next request after that builds a new one. The object also answers top
 * activity and home screen checks.
 */
package com.coloros.accessibilityassistant.subtitle

import android.app.OplusActivityManager
import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.view.OplusWindowManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.oplus.os.OplusBuild
import com.oplus.util.OplusProcDependData

object VoipScenesManager {
    private const val LOG_TAG: String = "VoipScenesManager"
    private const val CALL_UI_PACKAGE = "com.android.incallui"
    /**
     * addAll appends, so the earliest recorded app stays first and keeps being reported until the
     * list is cleared.
     */
    private val sceneRecords: MutableList<SimpleAudioSceneInfo> by lazy { mutableListOf() }
    private var audioManager: AudioManager? = null

    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    private val activityManager: OplusActivityManager by lazy { OplusActivityManager() }
    private val homePackage: String = if (OplusBuild.getOplusOSVERSION() >= 22) "com.android.launcher" else "com.oppo.launcher"
    fun requestActiveAppName(callBack: (String?) -> Unit) {
        // A cached name is delivered synchronously on the caller's thread. Otherwise the callback
        // runs later on the background thread and may receive null.
        val appName = synchronized(sceneRecords) { sceneRecords.firstOrNull()?.name }
        if (appName == null) {
            ensureThread()
            handler?.post { deliverSceneAppName(callBack) }
        } else {
            callBack(appName)
        }
    }

    fun checkTelecomAudioAppName(
        callBack: (Boolean) -> Unit,
    ) {
        AppLog.debug(LOG_TAG, "checkUseTelecomAudioAppName()")
        ensureThread()
        // Waits 500 ms before checking. The callback then runs on the background thread with true
        // only if a visible window belongs to the in-call UI package.
        handler?.postDelayed({ checkInCallVisible(callBack) }, 500)
    }

    /**
     * Locked on the object so concurrent callers create at most one thread; handler is assigned
     * under the same lock.
     */
    @Synchronized
    private fun ensureThread() {
        if (handlerThread != null) {
            AppLog.debug(LOG_TAG, "checkThread exist")
            return
        }
        handlerThread =
            HandlerThread("voip_Scenes_HandlerThread", Process.THREAD_PRIORITY_BACKGROUND).also {
                it.start()
                handler = Handler(it.looper)
            }
        AppLog.debug(LOG_TAG, "checkThread")
    }

    private fun deliverSceneAppName(callBack: (String?) -> Unit) {
        // The slow query runs outside the lock, and only the merge and read happen under it. An
        // empty result leaves the records untouched.
        val found = getActiveAppsByPid(getAudioManager())
        val name = synchronized(sceneRecords) {
            found.takeIf { it.isNotEmpty() }
                ?.let { sceneRecords.addAll(it) }
            sceneRecords.firstOrNull()?.name
        }
        callBack(name)
    }


    private fun checkInCallVisible(callBack: (Boolean) -> Unit) {
        val windows = OplusWindowManager().allVisibleWindowInfo
        callBack(
            windows.any { it.packageName == CALL_UI_PACKAGE }
        )
    }


    fun clearSceneInfo() {
        AppLog.error(LOG_TAG, "clearSceneInfo()")
        synchronized(sceneRecords) { sceneRecords.clear() }
    }

    fun getActiveAppsByPid(audioManager: AudioManager? = getAudioManager()): List<SimpleAudioSceneInfo> {
        val idParams = "get_pid"
        return getActiveAudioAppName(audioManager, idParams)
    }

    fun getActiveAudioAppName(
        audioManager: AudioManager?,
        idParams: String,
    ): List<SimpleAudioSceneInfo> {
        val result = mutableListOf<SimpleAudioSceneInfo>()
        try {
            val pids = audioManager?.getParameters(idParams)
            AppLog.debug(LOG_TAG, "getActiveAudioAppName(), idParams = $idParams, pids:$pids")
            // Example: "1200:3400:" splits into "1200", "3400" and "", the empty token is dropped,
            // and pids 1200 and 3400 remain. A token that is not a number throws, the outer catch
            // ends the loop, and entries added before that point are still returned.
            if (!pids.isNullOrEmpty()) {
                // The audio parameter holds colon-separated process ids
                val pidList = pids.split(":").filter { it.isNotEmpty() }.map { it.toInt() }
                pidList.forEach { pid ->
                    val appList = try {
                        // A failure for one pid is logged and that pid is skipped, so the
                        // remaining pids are still looked up.
                        getPackagesForPid(pid)
                    } catch (ex: Throwable) {
                        AppLog.error(LOG_TAG, "getPackageNameWithPid error" + ex.message)
                        null
                    }
                    if (!appList.isNullOrEmpty()) {
                        // Only the first package of each pid counts. This app's own package and
                        // packages with no readable name are left out.
                        val packageName = appList[0].first
                        if (packageName != "com.coloros.accessibilityassistant") {
                            val appName = AppUtils.getAppName(packageName)
                            if (!appName.isNullOrEmpty()) {
                                result.add(SimpleAudioSceneInfo(pid, packageName, appName))
                            }
                        }
                    }

                }
            }
        } catch (ex: Throwable) {
            AppLog.error(LOG_TAG, "getActiveAudioAppName(),error:" + ex.message)
        }
        return result
    }

    fun getVoiceTrackApps(audioManager: AudioManager? = getAudioManager()): List<SimpleAudioSceneInfo> {
        val idParams = "get_voice_track_pid"
        return getActiveAudioAppName(audioManager, idParams)
    }

    fun getAudioManager(): AudioManager? {
        if (audioManager == null) {
            audioManager = AccessibilityApplication.context.getSystemService(AudioManager::class.java)
        }
        return audioManager
    }

    /**
     * Returns an empty string rather than null when nothing is recorded; it reads only the cache
     * and never queries audio state.
     */
    fun getCurrentAppName(): String = synchronized(sceneRecords) { sceneRecords.firstOrNull()?.name } ?: ""

    fun getTopActivityName(): String? {
        try {
            // Returns null both when there is no top component and when the lookup throws.
            val topActivity = activityManager.topActivityComponentName
            val activityName = topActivity?.className
            AppLog.debug(LOG_TAG, "getTopActivityName = $activityName")
            return activityName
        } catch (ex: Throwable) {
            AppLog.error(LOG_TAG, "getTopActivityName(),fail " + ex.message)
            return null
        }
    }

    fun getTopActivityPackageName(): String? {
        try {
            val topActivity = activityManager.topActivityComponentName
            val packageName = topActivity?.packageName
            AppLog.debug(LOG_TAG, "getTopActivityPackageName = $packageName")
            return packageName
        } catch (ex: Throwable) {
            AppLog.error(LOG_TAG, "isTopActivityComponent(),fail")
            return null
        }
    }

    fun isHomeVisible(): Boolean {
        try {
            val topActivity = activityManager.topActivityComponentName
            // A null top component compares unequal and yields false.
            val isHome = topActivity?.packageName == homePackage
            AppLog.debug(LOG_TAG, "isHomeVisible(),$isHome")
            return isHome
        } catch (ex: Throwable) {
            AppLog.error(LOG_TAG, "isHomeVisible(),fail")
            return false
        }
    }

    fun quitThread() {
        AppLog.error(LOG_TAG, "quitThread")
        // Pending posts are dropped, so queued callbacks that have not started never run.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        handlerThread?.quitSafely()
        handlerThread = null
    }


    private fun getPackagesForPid(pid: Int): List<Pair<String, Int>> {
        val list = mutableListOf<Pair<String, Int>>()
        // Process dependency data is tried first, and the running process list is searched for the
        // pid only when that yields nothing. Errors from the first lookup reach the caller, while
        // fallback errors are logged here and give an empty list.
        activityManager.getProcDependency(pid)?.forEach { addPackageEntry(list, it) }
        if (list.isEmpty()) {
            try {
                activityManager.runningAppProcesses
                    ?.firstOrNull { it.pid == pid }
                    ?.takeIf { it.pkgList.isNotEmpty() }
                    ?.let {
                        // Keeps the text before the first colon of the first listed package name.
                        val packageName = it.pkgList[0].split(":")[0]
                        list.add(Pair(packageName, it.uid))
                    }
            } catch (t: Throwable) {
                AppLog.error(LOG_TAG, "getPackageNameWithPid:" + t.message)
            }
        }
        return list
    }

    private fun addPackageEntry(
        list: MutableList<Pair<String, Int>>,
        data: OplusProcDependData?,
    ) {
        data?.let { list.add(Pair(it.mPackageName, it.mUid)) }
    }
}
