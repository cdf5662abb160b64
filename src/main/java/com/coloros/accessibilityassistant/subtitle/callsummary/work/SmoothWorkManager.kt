/*
 * Sends batches of recognized text that has not yet been smoothed from originMap to a smoothing
 * engine, and stores the results in SmoothedTextCache by id. The offline flag picks the engine:
 * the on-device AI unit engine when offline, the cloud engine otherwise. start creates a handler
 * thread and schedules a timer pass every 30 s, and each pass reschedules the next one. lastSmooth
 * sets stop and queues one final pass over all remaining text. The handler only exists between
 * start and release, so messages sent outside that window are dropped and results that arrive then
 * are ignored.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.coloros.accessibilityassistant.repository.SmoothText
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.EldaTorWrapper
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.subtitle.callsummary.WrapCallBack
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.coloros.translate.engine.remote.EldaTorEngineHandler
import com.google.gson.reflect.TypeToken
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Description  : 文本平滑管理器
 */
class SmoothWorkManager(
    private var callback: WrapCallBack?,
    private var originMap: TreeMap<String, String>
) {
    companion object {
        private const val TAG = "SmoothWorkManager"
        private const val MSG_TIMER_SMOOTH = 100
        private const val MSG_FINAL_SMOOTH = 101
        /**
         * Delay of 30 000 ms between timer passes.
         */
        private const val DELAY_TIME = 30 * 1000L
    }
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Engine used by smooth; it stays null until the first smooth call or a mode change in
     * setModelType.
     */
    private var engine: EldaTorWrapper? = null
    private val stop = AtomicBoolean(false) //停止标记，true时定时平滑不再生效
    private val isOffline = AtomicBoolean(false) //是否是离线模式
    /**
     * Batch size for timer passes: 10 offline and 40 in the cloud; setModelType recomputes it when
     * the mode changes.
     */
    private var maxCount: Int = 0

    /**
     * Lazy, so the engine is built and checkAiUnitEngine runs only on first access; cloudEngine
     * below works the same way.
     */
    private val aiEngine: EldaTorWrapper by lazy {
        val engine = EldaTorWrapper(TranslateClients.getTranslateEngine().aiUnitHandler)
        TranslateClients.getTranslateEngine().checkAiUnitEngine()
        return@lazy engine
    }

    private val cloudEngine: EldaTorWrapper by lazy {
        val engine = EldaTorWrapper(TranslateClients.getTranslateEngine().eldaTorHandler)
        TranslateClients.getTranslateEngine().checkEldaTorEngine()
        return@lazy engine
    }

    init {
        // isOffline starts false, so this first value is always 40.
        maxCount = computeMaxCount()
    }

    private fun computeMaxCount(): Int {
        return if (isAiUnitSmooth()) 10 else 40
    }

    abstract class WrapSmoothListener(val context: Context) :
        EldaTorEngineHandler.SmoothListener()

    /**
     * 获取所有尚未平滑的文本
     */
    private fun getLastSmoothTexts(): List<SmoothText> {
        /**
         * Walks the keys in TreeMap sorted order and takes every entry that is uncached and
         * non-empty, with no count limit; on an exception it returns what it collected so far.
         */
        val list = mutableListOf<SmoothText>()
        try {
            for (index in originMap.keys) {
                if (!SmoothedTextCache.containsSmoothedText(index)) {
                    val origin = originMap[index] ?: ""
                    if (origin.isNotEmpty()) {
                        list.add(SmoothText(index, origin))
                    }
                }
            }
        } catch (e: Throwable) {
            AppLog.error(TAG, "getLastSmoothText error")
        }
        return list
    }

    private fun selectEngine(): EldaTorWrapper {
        val engine: EldaTorWrapper
        if (isAiUnitSmooth()) {
            AppLog.info(TAG, "change ai smooth")
            engine = aiEngine
        } else {
            AppLog.info(TAG, "change cloud smooth")
            engine = cloudEngine
        }
        return engine
    }

    /**
     * 获取timer任务的数据
     *
     */
    private fun getTimerSmoothTexts(): List<SmoothText> {
        val list = mutableListOf<SmoothText>()
        val size = originMap.size
        AppLog.debug(TAG, "getTimerSmoothText,size $size")
        try {
            // Runs only when more than two entries exist; a map of size 2 yields an empty list.
            if (size > 2) {
                var index = 0
                for (item in originMap.keys) {
                    if (SmoothedTextCache.containsSmoothedText(item)) {
                        //已经平滑之后的结果就不需要继续进行平滑处理
                        continue
                    }
                    val origin = originMap[item] ?: ""
                    //空文本不需要进行平滑处理
                    if (origin.isNotEmpty()) {
                        // index counts only the entries that were added, so the batch stops at
                        // exactly maxCount items.
                        index++
                        list.add(SmoothText(item, origin))
                    }
                    if (index >= maxCount) {
                        AppLog.debug(TAG, "smooth max num")
                        break
                    }
                }
            }
        } catch (e: Throwable) {
            AppLog.error(TAG, "getTimerSmoothText error")
        }
        AppLog.debug(TAG, "getTimerSmoothText, listSize = ${list.size}, count=  $maxCount")
        // A batch is sent only when it is full. For example, in cloud mode 39 pending items are
        // cleared and nothing is sent; they wait for more text or for the final pass.
        if (list.size < maxCount) {
            list.clear()
        }
        return list
    }

    private fun isAiUnitSmooth(): Boolean {
        AppLog.debug(TAG, "isAiUnitSmooth:" + this.isOffline.get())
        return isOffline.get()
    }

    /**
     * 最后一次平滑消息
     */
    private fun lastSmoothMessage() {
        AppLog.warn(TAG, "lastSmoothMessage()")
        // Does nothing when handler is null, that is before start or after release.
        handler?.sendEmptyMessage(MSG_FINAL_SMOOTH)
    }

    /**
     * 最后一次平滑数据处理
     *
     */
    private fun lastSmoothTask() {
        // Unlike the timer pass, this sends everything still unsmoothed, even fewer than maxCount
        // items.
        val list = getLastSmoothTexts()
        if (list.isEmpty()) {
            //没有需要平滑的内容，直接退出
            AppLog.debug(TAG, "lastSmoothTask(), isEmpty stop")
            return
        }
        val json = GsonUtil.toJson(list)
        smooth(json, object : WrapSmoothListener(com.coloros.accessibilityassistant.AccessibilityApplication.context) {
            override fun onSmoothResult(result: String?) {
                AppLog.debug(TAG, "lastSmoothTask(), onSmoothResult:" + result?.length)
                if (result != null) {
                    syncSmoothData(GsonUtil.fromJson<List<SmoothText>>(result,
                        object : TypeToken<List<SmoothText>>() {}.type
                    ))
                }
            }

            override fun onStatus(status: Int, errMsg: String?) {
                AppLog.debug(TAG, "onStatus(), $status")
            }
        })
    }

    private fun onceSmooth() {
        // Once lastSmooth has set stop, any timer message still queued is ignored.
        if (stop.get()) {
            AppLog.warn(TAG, "onceSmooth(), isStop")
            return
        }
        val list = getTimerSmoothTexts()
        if (list.isNotEmpty()) {
            AppLog.debug(TAG, "onceSmooth(),size ${list.size}")
            val json = GsonUtil.toJson(list)
            smooth(json, object : WrapSmoothListener(com.coloros.accessibilityassistant.AccessibilityApplication.context) {
                override fun onSmoothResult(result: String?) {
                    AppLog.debug(TAG, "onceSmooth onSmoothResult  " + result?.length)
                    if (result != null) {
                        syncSmoothData(GsonUtil.fromJson(result,
                            object : TypeToken<List<SmoothText>>() {}.type))
                    }
                }

                override fun onStatus(status: Int, errMsg: String?) {
                    AppLog.debug(TAG, "onStatus(), $status")
                }
            })
        }
    }

    private fun smooth(text: String, listener: EldaTorEngineHandler.SmoothListener) {
        // While engine is still null, the engine for the current mode is selected here.
        // setModelType replaces it when the mode differs from the current one.
        (engine ?: selectEngine().also { engine = it }).playText(text, listener)
    }

    fun addCacheData(key: String, value: String) {
        try {
            // The constructor's map is stored by reference, so the caller's map also receives this
            // entry.
            originMap[key] = value
        } catch (e: Throwable) {
            AppLog.debug(TAG, "addCacheData error")
        }
    }

    /**
     * 进行最后一句话的文本平滑
     */
    fun lastSmooth() {
        // Only the first call queues the final pass; later calls return here.
        if (stop.get()) {
            AppLog.debug(TAG, "lastSmooth(), isStop")
            return
        }
        stop.set(true)
        lastSmoothMessage()
    }

    private fun releaseEngines() {
        aiEngine.destroy()
        cloudEngine.destroy()
    }

    /**
     * 重新启动下一次平滑
     */
    fun reStartNextSmooth(delayTime: Long = DELAY_TIME) {
        // With stop set, only a delay of zero or less still schedules a pass. The handler's
        // default 30 s reschedule therefore ends the timer chain after lastSmooth.
        if (stop.get() && delayTime > 0) {
            AppLog.warn(TAG, "reStartNextSmooth(), isStop")
            return
        }
        AppLog.warn(TAG, "reStartNextSmooth()")
        // Keeps at most one timer message queued; each call restarts the countdown.
        handler?.removeMessages(MSG_TIMER_SMOOTH)
        handler?.sendEmptyMessageDelayed(MSG_TIMER_SMOOTH, delayTime)
    }

    fun release() {
        // After release, handlerThread is null, so syncSmoothData ignores results that arrive
        // late, and the cache is emptied.
        releaseEngines()
        AppLog.warn(TAG, "release()")
        try {
            handler?.removeCallbacksAndMessages(null)
            handlerThread?.quit()
        } catch (e: Throwable) {
            AppLog.error(TAG, "release(),error")
        }
        handlerThread = null
        handler = null
        SmoothedTextCache.clear()
    }

    /**
     * @param offline true离线，false云端
     */
    fun setModelType(offline: Boolean) {
        // Compared before the set so that a real mode change can be detected.
        val diff = isOffline.get() != offline
        isOffline.set(offline)
        AppLog.info(TAG, "setModelType mIsOffline:$isOffline")
        if (diff) {
            // Setting the same mode again keeps the current engine and batch size.
            engine = selectEngine()
            maxCount = computeMaxCount()
        }
    }

    fun start() {
        // A second start call has no effect.
        if (handlerThread != null) {
            return
        }
        AppLog.warn(TAG, "start()")
        if (handlerThread == null) {
            handlerThread = HandlerThread("smoothThread").apply {
                start()
                handler = Handler(looper) { msg ->
                    if (!SubtitlePrefDb.isSmoothSwitchOn()) {
                        AppLog.debug(TAG, "smooth_close")
                        return@Handler true
                    }
                    when (msg.what) {
                        MSG_TIMER_SMOOTH -> {
                            onceSmooth()
                            // The next pass is scheduled 30 s after this one finishes, unless stop
                            // is set.
                            reStartNextSmooth()
                        }

                        MSG_FINAL_SMOOTH -> {
                            lastSmoothTask()
                        }
                    }
                    return@Handler true
                }
            }
        }
        // The first timer pass runs 30 s after start.
        reStartNextSmooth()
    }

    fun syncSmoothData(list: List<SmoothText>?) {
        AppLog.debug(TAG, "syncSmoothData(),mSmoothThread:$handlerThread")
        // Results are kept only while the handler thread exists; a null list is ignored.
        if (handlerThread != null && list != null) {
            for (data in list) {
                SmoothedTextCache.putSmoothedText(data.id, data.smoothed)
            }
        }
    }
}
