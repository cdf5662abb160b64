/*
 * Builds the action menu for a courier tracking number found in text, with search, share and copy
 * actions. createItems returns menu items whose listeners run the action and then send a dedicated
 * click report. createPopup builds a popup list window; its listener maps the tapped title back to
 * an action and records a panel click under summaryId. Search is listed only when TextIntentHelper
 * reports text-intent support, while share and copy are added in both forms.
 */
package midalor

import android.content.Context
import android.view.View
import app.share.ClickEventReporter
import app.share.ShareHelper
import app.share.TextIntentHelper
import app.share.copyWithTip
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem as MenuItem2
import com.coloros.accessibilityassistant.aikit.subkit.summary.R
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem

class ExpressLinkHandler : ActionMenuProvider {

    companion object {
        private const val TAG = "MidaLorMaker.Express"
    }

    /**
     * Passes the raw text to the helper for the lookup, and reports the click once that call
     * returns.
     */
    private fun onSearchExpressClick(context: Context, data: String) {
        TextIntentHelper.searchExpressByTextIntent(context, data)
        ClickEventReporter.reportCheckExpressDelivery(context)
    }

    private fun onShareExpressClick(context: Context, data: String) {
        ShareHelper.shareText(context, data)
        ClickEventReporter.reportShareOrderNumber(context)
    }

    private fun onCopyExpressClick(context: Context, data: String) {
        copyWithTip(context, data)
        ClickEventReporter.reportCopyOrderNumber(context)
    }

    /**
     * index is not used. The result has either three items or, without text-intent support, two:
     * share and copy.
     */
    override fun createItems(context: Context, data: String, index: Int): ArrayList<MenuItem2> {
        LogUtils.d(TAG, "create PopWindow")
        val items = arrayListOf<MenuItem2>()
        if(TextIntentHelper.isSupportTextIntent(context)) {
            items.add(MenuItem2(0, menuTitleResId = R.string.express_dialog_itmes_search,
                menuOnClickListener = View.OnClickListener {
                    onSearchExpressClick(context, data)
                }))
        }

        items.add(MenuItem2(0, menuTitleResId = R.string.express_dialog_itmes_share,
            menuOnClickListener = View.OnClickListener {
                onShareExpressClick(context, data)
            }))
        items.add(MenuItem2(0, menuTitleResId = R.string.express_dialog_itmes_copy,
            menuOnClickListener = View.OnClickListener {
                onCopyExpressClick(context, data)
            }))
        return items
    }

    override fun createPopup(context: Context, data: String, index: Int, summaryId: String): COUIPopupListWindow {
        LogUtils.d(TAG, "createPopup COUIPopupListWindow")
        // The titles are resolved once into this array, so the filter loop and the click listener
        // compare against the same strings. Index 0 is search, 1 is share and 2 is copy.
        val titles = arrayOf(context.getString(R.string.express_dialog_itmes_search),
            context.getString(R.string.express_dialog_itmes_share),
            context.getString(R.string.express_dialog_itmes_copy))
        val items = arrayListOf<PopupListItem>()
        val supportsSearch = TextIntentHelper.isSupportTextIntent(context)
        for (title in titles) {
            // Only the search title is skipped when unsupported. The list then becomes share,
            // copy, and position 0 maps to share through the title match below.
            if (title == titles[0] && !supportsSearch) continue
            items.add(PopupListItem(title, true))
        }

        val popup = COUIPopupListWindow(context)
        popup.setDismissTouchOutside(true)
        popup.setItemList(items)
        popup.setOnItemClickListener { parent, view, position, id ->
            val item = items[position]
            if (item.title == titles[0]) {
                TextIntentHelper.searchExpressByTextIntent(context, data)
                TrackPanelUtil.trackPanelClick(summaryId, "check_courier")
            } else if (item.title == titles[1]) {
                ShareHelper.shareText(context, data)
                TrackPanelUtil.trackPanelClick(summaryId, "share_tracking_no")
            } else if (item.title == titles[2]) {
                copyWithTip(context, data)
                TrackPanelUtil.trackPanelClick(summaryId, "copy_tracking_no")
            }
            // The popup closes after any tap, whether or not a title matched.
            popup.dismiss()
        }
        return popup
    }

}
