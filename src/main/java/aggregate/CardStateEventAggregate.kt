/*
 * Logs each incoming card state event, stamps it with the current time, then adds it to the
 * inherited card store.
 */
package aggregate

import com.oplus.cardwidget.util.Logger
import events.CardStateEvent

/**
 * 卡片状态事件聚合类，处理卡片状态事件
 */
class CardStateEventAggregate : AggregateBase() {

    companion object {}

    /**
     * 处理卡片状态事件
     *
     * @param event 卡片状态事件
     */
    fun processEvent(event: CardStateEvent) {
        val loggerMessage =
            "CardEvent process event=$event,eventStore=${_eventStore}"

        Logger.i("State.CardStateEventAggregate", loggerMessage)


        // The time is set before the add, so the store receives the event already stamped.
        event.timestamp = System.currentTimeMillis()

        cardStore.add(event);

    }
}
