/*
 * Logs each incoming card update event, adds it to the inherited card store, then stamps it with
 * the current time.
 */
package aggregate

import com.oplus.cardwidget.util.Logger
import events.CardUpdateEvent

/**
 * 卡片更新事件聚合类，处理卡片更新事件
 */
class CardUpdateEventAggregate : AggregateBase() {

    companion object {}

    /**
     * 处理卡片更新事件
     *
     * @param event 卡片更新事件
     */
    fun processEvent(event: CardUpdateEvent) {
        val loggerMessage =
            "CardEvent process event=$event,eventStore=${_eventStore}"

        Logger.i("Update.CardUpdateEventAggregate", loggerMessage)

        cardStore.add(event);

        // The time is set only after the add, the reverse of the order in CardStateEventAggregate.
        event.timestamp = System.currentTimeMillis()
    }
}
