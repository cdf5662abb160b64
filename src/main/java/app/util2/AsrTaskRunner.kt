package app.util2

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Runs the engines' work off the binder threads: one serial worker per key ("asr", "recorder",
 * "save_file", "smooth" ...), so the tasks of one key keep their order, and a shared pool for work
 * without a key. A true flag first drops the key's tasks that have not started yet (stop, destroy
 * and abandon make the queued work pointless); a caller waiting on a dropped postAndWait task is
 * let go.
 */
object AsrTaskRunner {
    private const val TAG = "AsrTaskRunner"
    private val workers = ConcurrentHashMap<String, ThreadPoolExecutor>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val pool: ExecutorService = Executors.newCachedThreadPool { Thread(it, "asr_task") }

    private fun worker(key: String): ThreadPoolExecutor = workers.getOrPut(key) {
        ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()) { Thread(it, "asr_$key") }
    }

    private fun safe(task: Runnable) = Runnable {
        try {
            task.run()
        } catch (e: Throwable) {
            LogUtils.error(TAG, "task error: $e")
        }
    }

    @JvmStatic
    fun execute(task: Runnable) {
        pool.execute(safe(task))
    }

    @JvmStatic
    fun execute(key: String, task: Runnable) {
        worker(key).execute(safe(task))
    }

    @JvmStatic
    fun executeWithFlag(key: String, clearPending: Boolean, task: Runnable) {
        val worker = worker(key)
        if (clearPending) {
            val dropped = ArrayList<Runnable>()
            worker.queue.drainTo(dropped)
            dropped.forEach { (it as? WaitedTask)?.done?.countDown() }
        }
        worker.execute(if (task is WaitedTask) task else safe(task))
    }

    /** A postAndWait task: done is counted down when it has run, or when a clearing call drops it. */
    private class WaitedTask(val done: CountDownLatch, task: Runnable) : Runnable by task

    /** Runs the task on the key's worker and waits for it to end, or to be dropped unrun. */
    @JvmStatic
    fun postAndWait(key: String, clearPending: Boolean, task: Runnable) {
        val done = CountDownLatch(1)
        executeWithFlag(key, clearPending, WaitedTask(done, safe {
            try {
                task.run()
            } finally {
                done.countDown()
            }
        }))
        done.await()
    }

    /** A long-running task (a read loop) gets a thread of its own. */
    @JvmStatic
    fun submit(name: String, task: Runnable): Future<*> = pool.submit(safe(task))

    @JvmStatic
    fun post(key: String, task: Runnable) = execute(key, task)

    @JvmStatic
    fun enqueue(key: String, task: Runnable) = execute(key, task)

    @JvmStatic
    fun postExclusive(key: String, clearPending: Boolean, task: Runnable) = executeWithFlag(key, clearPending, task)

    @JvmStatic
    fun enqueueWithFlag(key: String, clearPending: Boolean, task: Runnable) = executeWithFlag(key, clearPending, task)

    @JvmStatic
    fun executeInAsrThread(task: Runnable) = execute("asr", task)

    @JvmStatic
    fun executeOnMainThread(task: Runnable) {
        mainHandler.post(safe(task))
    }
}
