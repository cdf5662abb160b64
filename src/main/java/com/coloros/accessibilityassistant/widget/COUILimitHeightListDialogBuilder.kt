/*
 * Builds an alert dialog holding a single-choice list with optional summaries. The entries,
 * checked states and current choice are given through setListData before show(). show() keeps the
 * created dialog and posts initListView, and updateViewAfterShown calls it again. Each run
 * attaches a new adapter and click handler, but only while the dialog is showing. A click moves
 * the checked mark, records selectedIndex and notifies the ItemClickListener.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.support.dialog.R as DialogR

class COUILimitHeightListDialogBuilder(
    private final val context: Context,
    colorThemeResId: Int = R.style.COUIAlertDialog_LimitHeight_Bottom,
    dialogStyleResId: Int = 0
) : COUIAlertDialogBuilder(context, colorThemeResId, dialogStyleResId) {
    var selectedIndex = 0
    private var checkedStates: BooleanArray? = null
    private var dialog: AlertDialog? = null
    private var summaries: Array<String>? = null
    private var entries: Array<String>? = null
    private var itemClickListener: ItemClickListener? = null

    private fun initListView() {
        // Returns without effect when the dialog was never shown, has no list view, or is not
        // showing.
        val currentDialog = dialog ?: return
        val listView = currentDialog.findViewById<View>(R.id.listView) as? ListView ?: return
        if (!currentDialog.isShowing) {
            return
        }
        // The adapter is attached once the list view has been laid out in the shown dialog
        listView.post {
            // Checked again because the dialog may have been dismissed or the list detached
            // between posting and running.
            if (currentDialog.isShowing && listView.parent != null) {
                val choiceListAdapter = ChoiceListAdapter(context, DialogR.layout.coui_select_dialog_singlechoice, entries, summaries, checkedStates, null, false)
                listView.adapter = choiceListAdapter
                listView.setOnItemClickListener { _, _, position, _ ->
                    val states = checkedStates
                    if (states != null) {
                        // Both selectedIndex and position must be valid indices into the states
                        // array. Example: states [true, false, false] with selectedIndex 0 and a
                        // tap on 2 become [false, false, true] and selectedIndex 2. With no
                        // states, only selectedIndex changes.
                        states[selectedIndex] = false
                        states[position] = true
                    }
                    selectedIndex = position
                    choiceListAdapter.setCheckedStates(states)
                    choiceListAdapter.notifyDataSetChanged()
                    itemClickListener?.onItemClick(position)
                }
            }
        }
    }

    companion object {
        private const val TAG = "COUILimitHeightListDialogBuilder"
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    fun isDialogShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    fun setListData(sourceEntries: Array<String>, checkboxStates: BooleanArray, currentChoice: Int, sourceSummaries: Array<String>?) {
        entries = sourceEntries
        // The caller's array is stored, not copied, so list clicks change it in place.
        checkedStates = checkboxStates
        selectedIndex = currentChoice
        summaries = sourceSummaries
    }

    fun setItemClickListener(listener: ItemClickListener?) {
        itemClickListener = listener
    }

    fun interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    fun selectItem(position: Int) {
        val listView = dialog?.findViewById<View>(R.id.listView) as? ListView
        // Only scrolls the list. The checked states and selectedIndex stay as they are.
        listView?.setSelection(position)
    }

    override fun show(): AlertDialog? {
        AppLog.info(TAG, "[show] builder.show")
        val shownDialog = super.show()
        dialog = shownDialog
        // initListView is deferred until the decor view runs its queue, which happens after the
        // dialog's content exists.
        shownDialog?.window?.decorView?.post {
            AppLog.info(TAG, "[show] builder.show, initListView")
            initListView()
            AppLog.info(TAG, "[show] builder.show, initListView end")
        }
        return dialog
    }

    override fun updateViewAfterShown() {
        super.updateViewAfterShown()
        initListView()
    }
}
