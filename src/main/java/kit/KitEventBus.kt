package kit

import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A receiver of results that the kit's pages post by name, such as "activity_event_result" when
 * the panel's close button is tapped.
 */
interface KitStateListener {
    fun receiverName(): String

    fun onReceiveResult(bundle: Bundle)
}

/**
 * Carries results from the kit's pages (panel activity, fragments) to the runtime's window
 * controller. A receiver gets the results posted under its name while it is registered.
 */
object KitEventBus {
    private val receivers = CopyOnWriteArrayList<KitStateListener>()

    fun register(listener: KitStateListener) {
        receivers.addIfAbsent(listener)
    }

    fun unregister(listener: KitStateListener) {
        receivers.remove(listener)
    }

    fun post(name: String, bundle: Bundle) {
        receivers.filter { it.receiverName() == name }.forEach { it.onReceiveResult(bundle) }
    }
}
