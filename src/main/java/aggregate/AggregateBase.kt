/*
 * Gives each aggregate instance its own lazily created CardEventStore.
 */
package aggregate

import store.CardEventStore
import store.EventSink

abstract class AggregateBase {

    val _eventStore: EventSink?
        get() = null

    val cardStore by lazy { CardEventStore() }

}
