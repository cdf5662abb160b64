/*
 * Shows a scrollable list of sent and received history records behind one tips row. Position 0 is
 * the tips row, view type 2, and position p shows items[p - 1], which is why getItemCount adds
 * one. Binding near the end of the list asks viewModel for another page, and the caller sets
 * items, context and viewModel. Whether the tips text shows depends on how long ago the stored
 * first insert time was.
 */
package com.coloros.accessibilityassistant.floatpanel.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.repository.local.HistoryContent
import com.coloros.accessibilityassistant.speech.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.TimeUtils

class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {
    override fun getItemCount() = items.size + 1
    var items = mutableListOf<HistoryContent>()
    /**
     * Position 0 and positions past the list give type 2, and other rows use the record's own
     * type, so a record of type 2 would also get the tips layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return 2
        val itemIndex = position - 1
        return if (itemIndex in items.indices) {
            items[itemIndex].type
        } else {
            2
        }
    }

    var context: Context? = null
    var viewModel: HistoryViewModel? = null
    private var requestCount = 0
    private var mFirstHistoryInsertTime = ConfigPrefs.historyTime
        .also { AppLog.debug("HistoryAdapter", "mFirstHistoryInsertTime:$it") }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemLayoutRes: View
        if (2 == viewType) {
            itemLayoutRes = LayoutInflater.from(parent.context).inflate(R.layout.item_history_tips, parent, false)
            // Visibility is set only at creation, not on bind, so a recycled tips row keeps its
            // first state. For example, 4 days (345,600,000 ms) since the first insert exceeds
            // THREE_DAY (259,200,000 ms) and shows the tips.
            if (System.currentTimeMillis() - mFirstHistoryInsertTime > THREE_DAY) {
                itemLayoutRes.requireViewById<TextView>(R.id.tips).visibility = View.VISIBLE
            } else {
                itemLayoutRes.requireViewById<TextView>(R.id.tips).visibility = View.GONE
            }
        } else {
            itemLayoutRes = LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
        }
        return ViewHolder(itemLayoutRes, context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }


    private fun bindItem(holder: ViewHolder, position: Int) {
        val count = items.count()
        val index = position - 1
        // Asks for the next page when the row is among the last five records, at most once per
        // list size. With 20 records, indexes 15 to 19 qualify, requestCount becomes 20, and no
        // new request comes until the list grows. The tips row's index of -1 can also qualify when
        // there are 1 to 4 records.
        if (index > count - 6 && requestCount != count) {
            requestCount = count
            viewModel?.loadData()
        }
        if (index in items.indices) {
            holder.bind(items[index])
        }
    }

    companion object {
        const val THREE_DAY = 3 * 24 * 60 * 60 * 1000L
    }

    open class ViewHolder(private val itemLayoutRes: View, private var context: Context?) :
        RecyclerView.ViewHolder(itemLayoutRes) {
        private var container: View = itemLayoutRes
        private var typeLayout: TextView? = itemLayoutRes.findViewById(R.id.type)
        private var contentLayout: TextView? = itemLayoutRes.findViewById(R.id.content)
        private var timeLayout: TextView? = itemLayoutRes.findViewById(R.id.time)

        private var dataItem: HistoryContent? = null

        fun bind(data: HistoryContent) {
            dataItem = data
            updateUI()
        }

        private fun updateUI() {
            dataItem?.let { data ->
                if (data.type == 0) {
                    // Type 0 is shown as sent, and every other value is shown as received.
                    typeLayout?.setBackgroundResource(R.drawable.text_green_bg)
                    typeLayout?.setText(CommonR.string.send)
                } else {
                    typeLayout?.setBackgroundResource(R.drawable.text_blue_bg)
                    typeLayout?.setText(CommonR.string.receive)
                }
                contentLayout?.text = data.content
                timeLayout?.text = TimeUtils.formatRelativeTime(context, data.timestamp)
            }
        }
    }
}
