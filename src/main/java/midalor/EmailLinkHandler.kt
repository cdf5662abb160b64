/*
 * Builds the action menu for an email address found in text, with write, save-to-contact and copy
 * actions. The menu comes in two forms that offer the same choices. createItems returns menu items
 * whose listeners call the onXxxClick wrappers, which run the action and then report a click type.
 * createPopup builds a popup list window whose item listener matches the tapped title, runs the
 * action and records a panel click under summaryId. In both forms, write and save are listed only
 * when the device can handle them, and copy is always added last.
 */
package midalor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import app.share.ClickEventReporter
import app.share.TextIntentHelper
import app.share.copyWithTip
import com.coloros.accessibilityassistant.aikit.common.base.KitToast
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem as MenuItem2
import com.coloros.accessibilityassistant.aikit.subkit.summary.R
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem

/**
 * Holds no state besides TAG, and each call builds new items whose listeners capture the given
 * context and data.
 */
internal class EmailLinkHandler : ActionMenuProvider {

    companion object {
        private const val TAG = "MidaLorMaker.Email"
    }

    /**
     * Builds a SENDTO intent with a mailto URI from the address, so it goes to apps that handle
     * mailto. If startActivity throws, for example when no activity resolves, a failure toast is
     * shown and the exception is not rethrown.
     */
    private fun openEmailAddress(context: Context, address: String) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null))
            context.startActivity(intent)
            LogUtils.d(TAG, "openEmailAddress success.")
        } catch (e: Throwable) {
            KitToast(context).show(context.resources.getString(R.string.failed_to_send_email_v2))
        }
    }

    /**
     * Opens the contacts insert-or-edit screen with the address prefilled as an email. A failure
     * here is only logged, so unlike openEmailAddress the user sees no message.
     */
    private fun saveEmailAddress(context: Context, address: String) {
        try {
            val addEmailIntent = Intent(Intent.ACTION_INSERT_OR_EDIT)
            addEmailIntent.type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
            addEmailIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, address)
            context.startActivity(addEmailIntent)
            LogUtils.d(TAG, "saveEmailAddress success.")
        } catch (e: Throwable) {
            LogUtils.e(TAG, "fail to save contact with oplus!", e)
        }
    }

    /**
     * The action runs before the report, and openEmailAddress catches its own errors, so the click
     * is reported even when no mail app opened.
     */
    private fun onWriteEmailClick(context: Context, data: String) {
        openEmailAddress(context, data)
        ClickEventReporter.reportEmailLinkClick(ClickEventReporter.EmailLinkClickType.WRITE_EMAIL, context)
    }

    private fun onSaveEmailClick(context: Context, data: String) {
        saveEmailAddress(context, data)
        ClickEventReporter.reportEmailLinkClick(ClickEventReporter.EmailLinkClickType.SAVE_EMAIL, context)
    }

    private fun onCopyEmailClick(context: Context, data: String) {
        copyWithTip(context, data)
        ClickEventReporter.reportEmailLinkClick(ClickEventReporter.EmailLinkClickType.COPY_EMAIL, context)
    }

    /**
     * Probes with an empty mailto address whether any activity accepts SENDTO. A null context
     * gives false, and so does any exception thrown while resolving.
     */
    private fun isSendEmailSupported(context: Context?): Boolean {
        return try {
            val result = context != null &&
                Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null))
                    .resolveActivity(context.packageManager) != null
            LogUtils.d(TAG, "isSupportSendEmail: $result")
            result
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * index is not used here. Items are added in the fixed order write, save, copy, so the list
     * holds one to three entries.
     */
    override fun createItems(context: Context, data: String, index: Int): ArrayList<MenuItem2> {
        LogUtils.d(TAG, "create PopWindow")
        val items = arrayListOf<MenuItem2>()
        if (isSendEmailSupported(context)) {
            items.add(MenuItem2(0, menuTitleResId = R.string.email_dialog_items_write_email,
                menuOnClickListener = View.OnClickListener {
                    onWriteEmailClick(context, data)
                }))
        }
        if (TextIntentHelper.isSupportSaveToContact(context)) {
            items.add(MenuItem2(0, menuTitleResId = R.string.email_dialog_items_save_email,
                menuOnClickListener = View.OnClickListener {
                    onSaveEmailClick(context, data)
                }))
        }
        items.add(MenuItem2(0, menuTitleResId = R.string.email_dialog_items_copy_email,
            menuOnClickListener = View.OnClickListener {
                onCopyEmailClick(context, data)
            }))
        return items
    }

    /**
     * The popup list items carry only titles, so each action is chosen by comparing strings. This
     * works only while the three localized titles differ from one another.
     */
    override fun createPopup(context: Context, data: String, index: Int, summaryId: String): COUIPopupListWindow {
        LogUtils.d(TAG, "createPopup COUIPopupListWindow")
        val items = arrayListOf<PopupListItem>()
        if (isSendEmailSupported(context)) {
            items.add(PopupListItem(context.getString(R.string.email_dialog_items_write_email), true))
        }
        if (TextIntentHelper.isSupportSaveToContact(context)) {
            items.add(PopupListItem(context.getString(R.string.email_dialog_items_save_email), true))
        }
        items.add(PopupListItem(context.getString(R.string.email_dialog_items_copy_email), true))

        val popup = COUIPopupListWindow(context)
        popup.setDismissTouchOutside(true)
        popup.setItemList(items)
        // The tapped position is mapped to an action by title, not by a fixed index. For example,
        // if sending is unsupported the list is save then copy, and position 0 resolves to save.
        popup.setOnItemClickListener { parent, view, position, id ->
            val item = items[position]
            if (item.title == context.getString(R.string.email_dialog_items_write_email)) {
                openEmailAddress(context, data)
                TrackPanelUtil.trackPanelClick(summaryId, "write_email")
            } else if (item.title == context.getString(R.string.email_dialog_items_save_email)) {
                saveEmailAddress(context, data)
                TrackPanelUtil.trackPanelClick(summaryId, "save_email_address")
            } else if (item.title == context.getString(R.string.email_dialog_items_copy_email)) {
                copyWithTip(context, data)
                TrackPanelUtil.trackPanelClick(summaryId, "copy_email_address")
            }
            // The popup is dismissed after every tap, including a tap whose title matches no
            // branch.
            popup.dismiss()
        }
        return popup
    }
}
