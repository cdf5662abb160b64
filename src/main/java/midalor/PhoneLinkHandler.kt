/*
 * Builds the action menu for a phone number found in text, with call, send-message,
 * save-to-contact and copy actions. Both createItems and createPopup first reduce the text to
 * digits and '+', and every action receives that cleaned number instead of the raw text.
 * createItems wraps each action in an onXxxClick helper, which reports the click with the caller's
 * index and a click type. createPopup instead matches the tapped title and records a panel click
 * under summaryId. Call, message and save are listed only when the device supports them, and copy
 * is always added last.
 */
package midalor

import android.content.Context
import android.view.View
import app.share.ClickEventReporter
import app.share.TextIntentHelper
import app.share.copyWithTip
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem as MenuItem2
import com.coloros.accessibilityassistant.aikit.subkit.summary.R
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem

class PhoneLinkHandler : ActionMenuProvider {

    companion object {
        private const val TAG = "MidaLorMaker.Phone"
    }

    /**
     * index is used only in the click report and does not affect the dial action.
     */
    private fun onCallClick(context: Context, number: String, index: Int) {
        TextIntentHelper.dialNumber(context, number)
        ClickEventReporter.reportPhoneLinkClick(index, ClickEventReporter.PhoneLinkClickType.CALL_PHONE, context)
    }

    private fun onSendMessageClick(context: Context, number: String, index: Int) {
        TextIntentHelper.sendSms(context, number)
        ClickEventReporter.reportPhoneLinkClick(index, ClickEventReporter.PhoneLinkClickType.SEND_MSG, context)
    }

    private fun onSaveNumberClick(context: Context, number: String, index: Int) {
        TextIntentHelper.saveToContact(context, number)
        ClickEventReporter.reportPhoneLinkClick(index, ClickEventReporter.PhoneLinkClickType.SAVE_NUM, context)
    }

    private fun onCopyNumberClick(context: Context, number: String, index: Int) {
        copyWithTip(context, number)
        ClickEventReporter.reportPhoneLinkClick(index, ClickEventReporter.PhoneLinkClickType.COPY_NUM, context)
    }

    /**
     * The cleanup removes every other character. For example, "+86 (010) 1234-5678" becomes
     * "+8601012345678". Text with no digits gives an empty string, and that empty string is still
     * passed to the actions.
     */
    override fun createItems(context: Context, data: String, index: Int): ArrayList<MenuItem2> {
        LogUtils.d(TAG, "create PopWindow")
        // Keep only digits and '+'
        val phoneNumber = data.replace("[^0-9\\+]".toRegex(), "")
        // The listeners capture phoneNumber, so the cleanup runs once per call and not on each
        // tap.
        val items = arrayListOf<MenuItem2>()
        if(TextIntentHelper.isSupportDial(context)) {
            items.add(MenuItem2(0, menuTitleResId = R.string.phone_dialog_tiems_call,
                menuOnClickListener = View.OnClickListener {
                    onCallClick(context, phoneNumber, index)
                }))
        }

        if(TextIntentHelper.isSupportSendSms(context)) {
            items.add(MenuItem2(0, menuTitleResId = R.string.phone_dialog_tiems_send_msg,
                menuOnClickListener = View.OnClickListener {
                    onSendMessageClick(context, phoneNumber, index)
                }))
        }


        if(TextIntentHelper.isSupportSaveToContact(context)) {
            items.add(MenuItem2(0, menuTitleResId = R.string.phone_dialog_tiems_save_number,
                menuOnClickListener = View.OnClickListener {
                    onSaveNumberClick(context, phoneNumber, index)
                }))
        }

        items.add(MenuItem2(0, menuTitleResId = R.string.phone_dialog_tiems_copy_number,
            menuOnClickListener = View.OnClickListener {
                onCopyNumberClick(context, phoneNumber, index)
            }))
        return items
    }

    override fun createPopup(context: Context, data: String, index: Int, summaryId: String): COUIPopupListWindow {
        LogUtils.d(TAG, "createPopup COUIPopupListWindow")
        // This repeats the cleanup from createItems, so both menu forms act on the same number.
        val phoneNumber = data.replace("[^0-9\\+]".toRegex(), "")
        val items = arrayListOf<PopupListItem>()
        if(TextIntentHelper.isSupportDial(context)) {
            items.add(PopupListItem(context.getString(R.string.phone_dialog_tiems_call), true))
        }

        if(TextIntentHelper.isSupportSendSms(context)) {
            items.add(PopupListItem(context.getString(R.string.phone_dialog_tiems_send_msg), true))
        }

        if(TextIntentHelper.isSupportSaveToContact(context)) {
            items.add(PopupListItem(context.getString(R.string.phone_dialog_tiems_save_number), true))
        }

        items.add(PopupListItem(context.getString(R.string.phone_dialog_tiems_copy_number), true))

        val popup = COUIPopupListWindow(context)
        popup.setDismissTouchOutside(true)
        popup.setItemList(items)
        // Titles are resolved again on each tap and compared with the tapped item's title. For
        // example, with dialing and SMS unsupported the list is save then copy, and position 1
        // resolves to copy.
        popup.setOnItemClickListener { parent, view, position, id ->
            val item = items[position]
            if (item.title == context.getString(R.string.phone_dialog_tiems_call)) {
                TextIntentHelper.dialNumber(context, phoneNumber)
                TrackPanelUtil.trackPanelClick(summaryId, "call")
            } else if (item.title == context.getString(R.string.phone_dialog_tiems_send_msg)) {
                TextIntentHelper.sendSms(context, phoneNumber)
                TrackPanelUtil.trackPanelClick(summaryId, "send_message")
            } else if (item.title == context.getString(R.string.phone_dialog_tiems_save_number)) {
                TextIntentHelper.saveToContact(context, phoneNumber)
                TrackPanelUtil.trackPanelClick(summaryId, "save_number")
            } else if (item.title == context.getString(R.string.phone_dialog_tiems_copy_number)) {
                copyWithTip(context, phoneNumber)
                TrackPanelUtil.trackPanelClick(summaryId, "copy_number")
            }
            // The popup closes after every tap, including a tap that matched no title.
            popup.dismiss()
        }
        return popup
    }

}
