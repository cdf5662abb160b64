/*
 * Turns a recognised entity (phone, express, address, schedule, email, web or no-time schedule)
 * into a menu by picking an ActionMenuProvider for its EntityType and handing the rest to that
 * provider. createLinks asks the provider for a list of menu items. createPopup asks it for a
 * popup window, and first records a click-tracking event for the entity. Both methods build a new
 * provider on every call and keep no state. Any EntityType not listed in the when gives a null
 * result without any provider work.
 */
package app.share

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.garberex.appcompat.poplist.COUIPopupListWindow
import midalor.ActionMenuProvider
import midalor.AddressMenuProvider
import midalor.EmailLinkHandler
import midalor.ExpressLinkHandler
import midalor.PhoneLinkHandler
import midalor.ScheduleLinkHandler
import midalor.WebLinkMenuProvider

/**
 * 超级链接的菜单
 */
object MidaLorFactory {

    /**
     * 获取SuperLink菜单
     */
    @JvmStatic
    fun createLinks(context: Context, type: EntityType, data: String, startIndex: Int = -1): ArrayList<*>? {
        // SCHEDULE and NO_TIME_SCHEDULE share ScheduleLinkHandler and differ only in its flag:
        // true for SCHEDULE, false for NO_TIME_SCHEDULE.
        val handler: ActionMenuProvider? = when (type) {
            //电话
            EntityType.PHONE -> PhoneLinkHandler()
            //快递
            EntityType.EXPRESS -> ExpressLinkHandler()
            //地址
            EntityType.ADDRESS -> AddressMenuProvider()
            //时间
            EntityType.SCHEDULE -> ScheduleLinkHandler(true)
            //邮箱
            EntityType.EMAIL -> EmailLinkHandler()
            //网址
            EntityType.WEB -> WebLinkMenuProvider()
            //无时间日程
            EntityType.NO_TIME_SCHEDULE -> ScheduleLinkHandler(false)
            else -> null
        }
        // With a null handler the safe call returns null. startIndex goes to the provider
        // unchanged, so the default -1 reaches createItems as is.
        return handler?.createItems(context, data, startIndex)
    }

    /**
     * Popup counterpart of createLinks. It needs a non-null summaryId, which is used both for
     * tracking and by the provider's createPopup.
     */
    @JvmStatic
    fun createPopup(context: Context, type: EntityType, data: String, startIndex: Int = -1, summaryId: String?): COUIPopupListWindow? {
        // This check runs before the when, so a null summaryId records no tracking event and
        // builds no provider.
        if (null == summaryId) {
            LogUtils.i("MidaLorFactory","createPopup summaryId is null")
            return null
        }
        val handler: ActionMenuProvider? = when (type) {
            //电话
            EntityType.PHONE -> {
                // Every listed branch sends its tracking event before it builds the provider. The
                // else branch tracks nothing.
                TrackPanelUtil.trackEntityClick(summaryId, "entity_phone")
                PhoneLinkHandler()
            }
            //快递
            EntityType.EXPRESS -> {
                TrackPanelUtil.trackEntityClick(summaryId, "entity_express_delivery")
                ExpressLinkHandler()
            }
            //地址
            EntityType.ADDRESS -> {
                TrackPanelUtil.trackEntityClick(summaryId, "entity_location")
                AddressMenuProvider()
            }
            //时间
            EntityType.SCHEDULE -> {
                TrackPanelUtil.trackEntityClick(summaryId, "entity_time")
                ScheduleLinkHandler(true)
            }
            //邮箱
            EntityType.EMAIL -> {
                TrackPanelUtil.trackEntityClick(summaryId, "entity_email")
                EmailLinkHandler()
            }
            //网址
            EntityType.WEB -> {
                TrackPanelUtil.trackEntityClick(summaryId, "entity_url")
                WebLinkMenuProvider()
            }
            //无时间日程
            EntityType.NO_TIME_SCHEDULE -> {
                // This uses the same "entity_time" key as SCHEDULE, so the tracking data cannot
                // tell the two schedule kinds apart.
                TrackPanelUtil.trackEntityClick(summaryId, "entity_time")
                ScheduleLinkHandler(false)
            }
            else -> null
        }
        // Unlisted types reach here with a null handler and return null after no tracking.
        return handler?.createPopup(context, data, startIndex, summaryId)
    }
}
