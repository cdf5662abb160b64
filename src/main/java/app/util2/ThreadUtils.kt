package app.util2

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.Executors

/**
 * The engines' background thread: a handler thread for timed and recorder callbacks, and a pool for
 * plain background work.
 */
object ThreadUtils {
    private val handlerThread by lazy { HandlerThread("engine_background").apply { start() } }
    private val engineHandler by lazy { Handler(handlerThread.looper) }
    private val pool = Executors.newCachedThreadPool { Thread(it, "engine_pool") }

    @JvmStatic
    fun getHandler(): Handler = engineHandler

    @JvmStatic
    fun execute(runnable: Runnable) {
        pool.execute(runnable)
    }

    @JvmStatic
    fun runInBackground(block: () -> Unit) {
        pool.execute(block)
    }

    /**
     * Runs the task after delayMs on the handler thread; with replace, an earlier pending run of
     * the same task is dropped first.
     */
    @JvmStatic
    fun schedule(runnable: Runnable, replace: Boolean, delayMs: Long) {
        if (replace) {
            engineHandler.removeCallbacks(runnable)
        }
        engineHandler.postDelayed(runnable, delayMs)
    }

    @JvmStatic
    fun cancel(runnable: Runnable) {
        engineHandler.removeCallbacks(runnable)
    }
}
