/*
 * Stores the current RTASR engine and signals an engine's arrival through a one-count latch. The
 * latch is updated on a background task under a lock.
 */
package com.coloros.translate.engine.remote

import com.coloros.translate.engine.IMediaEngine
import com.coloros.translate.engine.IMediaListener
import app.util2.LogUtils
import app.util2.ThreadUtils
import java.util.concurrent.CountDownLatch

class MediaEngineHandler {
    private var rtasrEngine: IMediaEngine? = null //用于RTASR的语音引擎
    private var latch: CountDownLatch? = null //用于保存latch
    private val lock = Any()

    fun setRtasrEngine(engine: IMediaEngine?) {
        LogUtils.debug(TAG, "setRtasrEngine $engine")
        rtasrEngine = engine
        // The engine is stored immediately, but the latch update runs later on ThreadUtils.
        ThreadUtils.execute {
            synchronized(lock) {
                // A non-null engine leaves the latch at zero, which releases any waiter. The same
                // latch is kept until a null engine discards it, so the next engine gets a fresh
                // one.
                if (engine != null) {
                    if (latch == null) {
                        // 创建一个计数为1的计数门栓
                        latch = CountDownLatch(1)
                    }
                    latch?.countDown() //释放计数门栓，计数变为0
                } else {
                    latch = null
                }
            }
        }
    }


    /**
     * Lets callers implement IMediaListener by subclassing its Stub base.
     */
    abstract class MediaListener : IMediaListener.Stub()

    companion object {
        private const val TAG = "MediaEngineHandler"
    }
}
