package kit

import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the runtime hears of the kit's panel activity: it is shown, it starts finishing, it is
 * gone.
 */
interface ActivityEventListener {
    fun onActivityDisplay()

    fun onPreClearActivity()

    fun onActivityCleared()
}

object ActivityEventManager {
    private val listeners = CopyOnWriteArrayList<ActivityEventListener>()

    fun register(listener: ActivityEventListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: ActivityEventListener) {
        listeners.remove(listener)
    }

    internal fun dispatch(event: (ActivityEventListener) -> Unit) {
        listeners.forEach(event)
    }
}

/**
 * Called by the panel activity at its lifecycle points and passed on to the registered
 * [ActivityEventListener]s.
 */
object KitManager {
    fun onPanelCreate() = ActivityEventManager.dispatch { it.onActivityDisplay() }

    fun onPanelFinish() = ActivityEventManager.dispatch { it.onPreClearActivity() }

    fun onPanelDestroy() = ActivityEventManager.dispatch { it.onActivityCleared() }
}
