/*
 * Runs subtitle smoothing through SubtitleEngine in two ways. The first is a periodic pass on a
 * background HandlerThread that every 60 seconds sends the pending items that need smoothing. The
 * second is an on-demand smoothText call that smooths a translation result and then calls back the
 * caller. Both turn the selected items into JSON, call requestSmooth, and parse the JSON reply
 * into SmoothText entries that are applied back onto the list they came from. start must run
 * before any periodic pass, and release stops the thread and clears both fields so start can run
 * again. smoothText guards its request with a 5-second main-thread timeout that clears smoothing
 * and finishes.
 */
package com.coloros.accessibilityassistant.subtitle.note

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.repository.SmoothText
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.SubtitleEngine
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.JsonUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.translate.engine.remote.EldaTorEngineHandler
import com.google.gson.reflect.TypeToken

class SmoothTask {

    /**
     * Wraps a lambda as a Runnable so the same instance can be posted and later passed to
     * ThreadUtils.removeFromMain.
     */
    private class SmoothTimeoutTask(private val callBack: (() -> Unit)): Runnable {
        override fun run() {
            callBack.invoke()
        }
    }

    private var thread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * Returns at once when a thread already exists. Otherwise it creates the HandlerThread and a
     * Handler on its looper, so passes run off the main thread, then schedules the first pass 60 s
     * later.
     */
    fun start() {
        if(thread != null) {
            return
        }
        AppLog.info(TAG, "start()")
        if (thread == null) {
            thread = HandlerThread("smoothThread").also {
                it.start()
                // Message 100 triggers a periodic smoothing pass
                handler = Handler(it.looper) { msg: Message ->
                    if (msg.what == 100) {
                        // The switch is checked again on each pass, so turning it off pauses
                        // smoothing without stopping the timer; the next pass is rescheduled
                        // either way.
                        if (SubtitlePrefDb.isSmoothSwitchOn()) {
                            smoothOnce(SubtitleEngine.getPendingItems())
                        } else {
                            AppLog.debug(TAG, "smooth_close")
                        }
                        restartNextSmooth()
                    }
                    // Returning true marks every message as handled, including any with a what
                    // other than 100.
                    true
                }
            }
        }
        restartNextSmooth()
    }

    /**
     * Only the filtered subset is sent as JSON, but the reply is applied to the full list passed
     * in.
     */
    private fun smoothOnce(list: List<SubtitleItem>) {
        val filterNeedSmoothList = SubtitleEngine.filterNeedSmooth(list)
        if(filterNeedSmoothList.isNotEmpty()) {
            AppLog.debug(TAG, "onceSmooth(),size ${filterNeedSmoothList.size}")
            val smoothListJson = JsonUtils.toJson(filterNeedSmoothList)
            SubtitleEngine.requestSmooth(smoothListJson, object: WrapSmoothListener(AccessibilityApplication.getAppContext()) {

                override fun onSmoothResult(smoothListJson: String?) {
                    // A null reply leaves the items as they are; the timer still fires the next
                    // pass after 60 s.
                    if(smoothListJson != null) {
                        val smoothList = JsonUtils.fromJson<List<SmoothText>>(
                            smoothListJson,
                            object : TypeToken<MutableList<SmoothText>>() {}.type
                        )
                        SubtitleEngine.applySmoothResult(list, smoothList)
                    }
                }

                override fun onStatus(code: Int, message: String?) {
                    AppLog.debug(TAG, "onStatus(), $code")
                }

            })
        }
    }

    /**
     * 60000 ms gives one pass per minute. Nothing is scheduled before start or after release,
     * because handler is null then.
     */
    private fun restartNextSmooth() {
        AppLog.info(TAG, "reStartNextSmooth()")
        handler?.let {
            // Dropping any queued message first keeps at most one pass pending, so calls from
            // start and the handler never stack.
            it.removeMessages(100)
            it.sendEmptyMessageDelayed(100, 60000)
        }
    }

    fun release() {
        AppLog.info(TAG, "release()")
        // Failures while stopping are swallowed so both fields are always cleared and a later
        // start can build a new thread.
        runCatching {
            // Removing all callbacks and messages first cancels the next scheduled pass before the
            // looper quits.
            handler?.removeCallbacksAndMessages(null)
            thread?.quit()
        }
        thread = null
        handler = null
    }

    // Finishes the pending smoothing request if no result arrives in time
    private var timeoutTask: SmoothTimeoutTask? = null

    /**
     * Smooths transResult in place and calls smoothFinishCallBack on several paths: a parsed
     * result, any status report, the timeout, the switch being off, or nothing to smooth. A
     * timeout left over from an earlier call is cancelled first so it cannot finish this request
     * early.
     */
    fun smoothText(transResult: MutableList<SubtitleItem>, smoothFinishCallBack: () -> Unit) {
        timeoutTask?.let {
            ThreadUtils.removeFromMain(it)
        }
        timeoutTask = null
        if(!SubtitlePrefDb.isSmoothSwitchOn()) {
            smoothFinishCallBack.invoke()
            AppLog.debug(TAG, "smooth_close")
            return
        }
        // Created before filtering but posted only after the request is sent, so the empty case
        // below returns without scheduling it.
        timeoutTask = SmoothTimeoutTask {
            AppLog.debug(TAG, "smoothText overTimeSmooth")
            SubtitleEngine.clearSmoothing()
            smoothFinishCallBack.invoke()
        }
        val smoothTextList = SubtitleEngine.filterSmoothTexts(transResult)
        if(smoothTextList.isEmpty()) {
            smoothFinishCallBack.invoke()
            return
        }
        val smoothListJson = JsonUtils.toJson(smoothTextList)
        SubtitleEngine.requestSmooth(smoothListJson, object: WrapSmoothListener(AccessibilityApplication.getAppContext()) {

            override fun onSmoothResult(smoothListJson: String?) {
                // A null reply does not finish here; the posted timeout finishes after 5 s
                // instead.
                if(smoothListJson != null) {
                    val smoothList = JsonUtils.fromJson<List<SmoothText>?>(
                        smoothListJson,
                        object : TypeToken<MutableList<SmoothText>>() {}.type
                    )
                    SubtitleEngine.applySmoothResult(transResult, smoothList)
                    timeoutTask?.let {
                        ThreadUtils.removeFromMain(it)
                    }
                    smoothFinishCallBack.invoke()
                }
            }

            // Any status report ends the request: the timeout is cancelled and the callback runs
            // without applying results.
            override fun onStatus(code: Int, message: String?) {
                AppLog.debug(TAG, "onStatus(), $code")
                timeoutTask?.let {
                    ThreadUtils.removeFromMain(it)
                }
                smoothFinishCallBack.invoke()
            }

        })
        timeoutTask?.let {
            // 5000 ms is how long the request may run before the timeout clears smoothing and
            // finishes.
            ThreadUtils.postToMainDelayed(5000L, it)
        }
    }

    /**
     * Base for the anonymous listeners above; it adds only a Context, which both callers take from
     * the application.
     */
    abstract class WrapSmoothListener(val context: Context) : EldaTorEngineHandler.SmoothListener()

    companion object {
        private const val TAG = "SmoothTask"

    }
}
