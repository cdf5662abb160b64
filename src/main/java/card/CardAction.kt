/*
 * Immutable card interaction event; only this module can construct or copy one.
 */
package card

/**
 * 卡片交互事件数据包装类
 *
 */
@ConsistentCopyVisibility
data class CardAction internal constructor(val widgetCode: String, val action: Int, val param: Map<*, *>?) {

    companion object
}
