/*
 * Builds the action menu for a time found in text, with create-calendar-event and copy-time
 * actions. The data string is parsed as a Long timestamp only when copying; the calendar action
 * receives the text unchanged. The constructor flag isSwitchCalendarEnable is forwarded to both
 * the calendar intent helper and the date formatter. createItems reports clicks through
 * ClickEventReporter, while createPopup records panel clicks under summaryId.
 */
package midalor

import android.content.Context
import android.view.View
import app.share.ClickEventReporter
import app.share.TextIntentHelper
import app.share.copyWithTip
import com.coloros.accessibilityassistant.aikit.common.utils.DateUtil
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem as MenuItem2
import com.coloros.accessibilityassistant.aikit.subkit.summary.R
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem

/**
 * isSwitchCalendarEnable is fixed for each instance and passed on unchanged to
 * createScheduleByTextIntent and DateUtil.formatDateTime.
 */
internal class ScheduleLinkHandler(
    private val isSwitchCalendarEnable: Boolean
) : ActionMenuProvider {

    companion object {
        private const val TAG = "MidaLorMaker.Schedule"
    }

    /**
     * index is not used. Without text-intent support, only the copy item is returned.
     */
    override fun createItems(context: Context, data: String, index: Int): ArrayList<MenuItem2> {
        LogUtils.d(TAG, "create PopWindow")
        val items = arrayListOf<MenuItem2>()
        if(TextIntentHelper.isSupportTextIntent(context)) {
            items.add(MenuItem2(0, menuTitleResId = R.string.schedule_dialog_itmes_create_calendar,
                menuOnClickListener = View.OnClickListener {
                    onCreateCalendarClick(context, data)
                }))
        }
        items.add(MenuItem2(0, menuTitleResId = R.string.schedule_dialog_itmes_copy_time,
            menuOnClickListener = View.OnClickListener {
                onCopyTimeClick(context, data)
            }))
        return items
    }

    override fun createPopup(context: Context, data: String, index: Int, summaryId: String): COUIPopupListWindow {
        LogUtils.d(TAG, "createPopup COUIPopupListWindow")
        val items = arrayListOf<PopupListItem>()
        if(TextIntentHelper.isSupportTextIntent(context)) {
            items.add(PopupListItem(context.getString(R.string.schedule_dialog_itmes_create_calendar), true))
        }
        items.add(PopupListItem(context.getString(R.string.schedule_dialog_itmes_copy_time), true))

        val popup = COUIPopupListWindow(context)
        popup.setDismissTouchOutside(true)
        popup.setItemList(items)
        popup.setOnItemClickListener { parent, view, position, id ->
            val item = items[position]
            if (item.title == context.getString(R.string.schedule_dialog_itmes_create_calendar)) {
                TextIntentHelper.createScheduleByTextIntent(context, data, isSwitchCalendarEnable)
                TrackPanelUtil.trackPanelClick(summaryId, "addtocalendar")
            } else if (item.title == context.getString(R.string.schedule_dialog_itmes_copy_time)) {
                // copyTime sends its own ClickEventReporter event after a successful copy, so this
                // path records that event as well as the panel click.
                copyTime(context, data)
                TrackPanelUtil.trackPanelClick(summaryId, "copy_time")
            }
            popup.dismiss()
        }
        return popup
    }

    /**
     * The raw data is handed to the calendar helper, and the click is reported after that call
     * returns.
     */
    private fun onCreateCalendarClick(context: Context, data: String) {
        TextIntentHelper.createScheduleByTextIntent(context, data, isSwitchCalendarEnable)
        ClickEventReporter.reportCreateSchedule(context)
    }

    /**
     * The report for this click happens inside copyTime, so it is sent only when parsing and
     * copying succeed.
     */
    private fun onCopyTimeClick(context: Context, data: String) {
        copyTime(context, data)
    }

    /**
     * Non-numeric text such as "tomorrow" makes toLong throw. When that happens, nothing is copied
     * or reported and only a debug line is logged.
     */
    private fun copyTime(context: Context, data: String) {
        try {
            val time = data.toLong()
            copyWithTip(context, DateUtil.formatDateTime(isSwitchCalendarEnable, time))
            ClickEventReporter.reportCopyTime(context)
        } catch (e: Throwable) {
            LogUtils.d(TAG, "copyTime error: ${e.message}")
        }
    }
}
