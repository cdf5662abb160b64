package engine

import com.coloros.accessibilityassistant.utils.AppLog
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The engines live in this process ([EngineLifecycle]). [clear] destroys and forgets them all; the
 * app calls it at start (EngineCleaner), so no engine of an earlier session stays bound.
 */
object EngineManager {

    private const val TAG = "EngineManager"

    private val engines = CopyOnWriteArraySet<EngineLifecycle>()

    /** Keeps [engine] until [clear] or [unregister]. */
    @JvmStatic
    fun register(engine: EngineLifecycle) {
        engines.add(engine)
    }

    @JvmStatic
    fun unregister(engine: EngineLifecycle) {
        engines.remove(engine)
    }

    /** Destroys every kept engine; one that fails to destroy is logged and dropped all the same. */
    fun clear() {
        AppLog.info(TAG, "clear, size = ${engines.size}")
        for (engine in engines) {
            try {
                engine.destroy()
            } catch (e: RuntimeException) {
                AppLog.error(TAG, "destroy engine error: $e")
            }
            engines.remove(engine)
        }
    }
}
