/*
 * Supplies the actions for a recognized address: navigate, share and copy. They come either as
 * MenuItem2 entries that report clicks through ClickEventReporter, or as a COUIPopupListWindow
 * whose clicks are tracked under the given summaryId. Both forms offer the same three actions in
 * the same order, and every action works on the raw address text.
 */
package midalor

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem as MenuItem2
import com.coloros.accessibilityassistant.aikit.subkit.summary.R
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import app.share.ClickEventReporter
import app.share.ShareHelper
import app.share.TextIntentHelper
import app.share.copyWithTip

class AddressMenuProvider : ActionMenuProvider {

    companion object {}

    /**
     * 创建地址类型的列表Item
     *
     * @param context
     * @param data
     * @return 菜单列表
     */
    override fun createItems(context: Context, data: String, index: Int): ArrayList<MenuItem2> {
        LogUtils.d("MidaLorMaker.Address", "create PopWindow")
        val menuItems = ArrayList<MenuItem2>()
        // Each lambda performs its action first and reports the click afterwards.
        menuItems.add(MenuItem2(0, R.string.address_dialog_itmes_navi) {
            TextIntentHelper.callContact(data, context)
            ClickEventReporter.reportNavigateTo(context)
        })
        menuItems.add(MenuItem2(0, R.string.address_dialog_itmes_share) {
            ShareHelper.shareText(context, data)
            ClickEventReporter.reportShareAddress(context)
        })
        menuItems.add(MenuItem2(0, R.string.address_dialog_itmes_copy) {
            copyWithTip(context, data)
            ClickEventReporter.reportCopyAddress(context)
        })
        return menuItems
    }

    /**
     * 创建地址类型的 PopupWindow，使用 COUIPopupListWindow 展示。
     *
     * @param context 上下文对象
     * @param data 地址
     *
     * @return [COUIPopupListWindow]的实例，负责管理 PopupListView、以及后续的数据加载、显示、监听事件等
     */
    override fun createPopup(
        context: Context,
        data: String,
        position: Int,
        summaryId: String
    ): COUIPopupListWindow {
        LogUtils.d("MidaLorMaker.Address", "createPopup COUIPopupListWindow")
        // Titles are resolved once and kept, so the click listener compares against exactly these
        // strings; their order fixes which action rows 0, 1 and 2 stand for.
        val popupTitles = arrayOf<String>(
            context.getString(R.string.address_dialog_itmes_navi),
            context.getString(R.string.address_dialog_itmes_share),
            context.getString(R.string.address_dialog_itmes_copy)
        )
        val popupListItems = mutableListOf<PopupListItem>()
        popupTitles.forEach { title ->
            popupListItems.add(PopupListItem(title, true))
        }
        val popupWindow = COUIPopupListWindow(context)
        popupWindow.setDismissTouchOutside(true)
        popupWindow.setItemList(popupListItems)
        // The listener's position is the clicked row; it shadows the createPopup parameter of the
        // same name.
        popupWindow.setOnItemClickListener { _, _, position, _ ->
            val title = popupListItems[position].title;
            // Only a title equal to one of the three stored strings runs an action.
            when (title) {
                popupTitles[0] -> {
                    TextIntentHelper.callContact(data, context)
                    TrackPanelUtil.trackPanelClick(summaryId, "navigate")
                }
                popupTitles[1] -> {
                    ShareHelper.shareText(context, data)
                    TrackPanelUtil.trackPanelClick(summaryId, "share_address")
                }
                popupTitles[2] -> {
                    copyWithTip(context, data)
                    TrackPanelUtil.trackPanelClick(summaryId, "copy_address")
                }
            }
            // The window closes after every click, whether or not an action ran.
            popupWindow.dismiss()
        }
        return popupWindow
    }
}
