/*
 * Shows the divider above the history button while rows remain below, and hides it once the final
 * row is completely visible, rechecking on each scroll callback.
 */
package com.coloros.accessibilityassistant.floatpanel.history

import android.view.View

import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollVisibilityListener(
    private val layoutManager: COUILinearLayoutManager?,
    private val activity: HistoryActivity
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // A null manager gives 0 against -1, so the divider stays visible; an empty list gives -1
        // against -1, which hides it.
        val lastVisible = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
        val itemCount = layoutManager?.itemCount ?: 0
        // Hide the divider above the button once the last item is fully shown
        if (lastVisible == itemCount - 1) {
            if (activity.getButtonDivider()?.visibility != View.INVISIBLE) {
                activity.getButtonDivider()?.visibility = View.INVISIBLE
            }
        } else if (activity.getButtonDivider()?.visibility != View.VISIBLE) {
            activity.getButtonDivider()?.visibility = View.VISIBLE
        }
    }
}
