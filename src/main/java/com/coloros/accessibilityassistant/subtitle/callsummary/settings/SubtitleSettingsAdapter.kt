/*
 * Extends the preference list adapter so that one row, found by its key, can be scrolled to and
 * shown as activated. highlight() sets the flag and rebinds that row. onBindViewHolder() sets each
 * row's activated state from the flag and the key. clearHighlight() drops the flag and rebinds
 * every row.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.view.View
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.RecyclerView

/**
 * 设置列表适配器，可将设置搜索传入的条目滚动到可见处并高亮
 */
class SubtitleSettingsAdapter(
    preferenceGroup: PreferenceGroup,
    private val highlightKey: String?,
    private var highlighted: Boolean,
) : PreferenceGroupAdapter(preferenceGroup) {

    /**
     * Scrolls the row with the highlight key into view and marks it; an unknown key does nothing.
     */
    fun highlight(view: View?, listView: RecyclerView?) {
        val key = highlightKey ?: return
        val position = getPreferenceAdapterPosition(key)
        // A key with no matching row gives a negative position, so nothing scrolls and the flag
        // stays as it was.
        if (position < 0 || listView == null) {
            return
        }
        listView.scrollToPosition(position)
        highlighted = true
        notifyItemChanged(position)
    }

    fun clearHighlight() {
        if (highlighted) {
            highlighted = false
            // Every row is rebound because the highlighted position is not stored.
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The matching row stays activated across rebinds, such as scrolling, until
        // clearHighlight() runs.
        holder.itemView.isActivated = highlighted && getItem(position)?.key == highlightKey
    }
}
