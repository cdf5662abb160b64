/*
 * Feeds a RecyclerView with a capped list of TranslationSession entries that always ends with one
 * shared live row, lastItem, which shows either a hint or the text being recognized. addData and
 * addSendData insert finished entries just before that row. Once the list is full, the oldest
 * entry after index 0 is removed, and getItemCount puts a header entry at index 0 when the size
 * reaches 50. updateLastItem, startUpdateLastItem and pauseUpdateLastItem drive the live row, and
 * lastAddedId links it to the last committed entry so repeats are dropped. Most changes end in
 * scrollToBottom, which refreshes the whole list.
 */
package com.coloros.accessibilityassistant.floatpanel.widget

import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import com.coloros.accessibilityassistant.speech.R
import com.coloros.accessibilityassistant.utils.AppLog

class TransContentAdapter(recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Order: an optional header at 0, then finished entries, then lastItem last. Inserting at size
     * - 1 and reading itemCount - 2 depend on this order.
     */
    val transContentList = ArrayList<TranslationSession>()
    /**
     * A single instance kept for the adapter's lifetime. resetList and the update methods change
     * its fields instead of replacing it. Its first text is built while transContentList is still
     * empty.
     */
    private val lastItem: TranslationSession = TranslationSession(
        false,
        false,
        getHintText(),
        false,
        true
    )
    /**
     * Id of the last entry committed through addData, or -1 when there is none.
     */
    private var lastAddedId = -1
    private val recyclerView = recyclerView

    init {
        transContentList.add(lastItem)
    }

    /**
     * Once any entry besides the live row exists, the hint is a single space. onBindViewHolder
     * trims it to empty and so hides an unpinned live row. Otherwise switching takes priority,
     * then mode 2, then mode 1, and any other mode gets the call hint.
     */
    private fun getHintText(): String {
        return if (transContentList.size > 1) {
            " "
        } else if (FloatViewManager.getInstance().mIsSwitching) {
            AccessibilityApplication.getInstance().resources.getString(CommonR.string.color_panel_click_recognize)
        } else {
            if (FloatViewManager.getInstance().mRecognizeMode == RECOGNIZE_MODE_ENV) {
                AccessibilityApplication.getInstance().resources.getString(CommonR.string.recognize_environment_hint_2)
            } else if (FloatViewManager.getInstance().mRecognizeMode == RECOGNIZE_MODE_MULTIMEDIA) {
                AccessibilityApplication.getInstance().resources.getString(CommonR.string.recognize_media_hint_3)
            } else {
                AccessibilityApplication.getInstance().resources.getString(CommonR.string.recognize_call_hint)
            }
        }
    }

    /**
     * Smooth-scrolls only when the last position is off screen, but refreshes the list either way.
     * With any layout manager other than LinearLayoutManager, it does nothing, not even the
     * refresh. Reading itemCount here can insert the header.
     */
    private fun scrollToBottom() {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            val isLastVisibleItem = lastVisibleItem == itemCount - 1
            val canScrollVertically = recyclerView.canScrollVertically(-1)
            AppLog.debug(
                "TransContentAdapter",
                "scrollToBottom, isLastVisibleItem = $isLastVisibleItem, canScrollVertically = $canScrollVertically"
            )

            if (!isLastVisibleItem) {
                AppLog.debug(
                    "TransContentAdapter",
                    "scrollToBottom, notify and scroll."
                )
                recyclerView.smoothScrollToPosition(itemCount - 1)
            }
            notifyDataSetChanged()
        }
    }

    private fun refreshLastItem() {
        lastItem.text = getHintText()
    }

    fun addSendData(content: String) {
        // Keeps the size at 51 or below by dropping index 1, the oldest entry after the header.
        // The new entry has needReading set, which plays the reading animation when it is bound as
        // a RightItemViewHolder.
        if (transContentList.size >= MAX_RECORD_SIZE + 1) {
            transContentList.removeAt(1)
        }

        AppLog.debug(
            "TransContentAdapter",
            "addSendData, content = $content mTransContentList.size = ${transContentList.size}"
        )

        transContentList.add(
            transContentList.size - 1,
            TranslationSession(
                false,
                false,
                content,
                needReading = true
            )
        )
        refreshLastItem()
        scrollToBottom()
    }

    /**
     * A contentId of -1 skips duplicate checks. A repeat of the last id is dropped, and the cap
     * trim is skipped for it.
     */
    fun addData(content: String, contentId: Int = -1, saveToDb: Boolean = false) {
        // Trims only when the entry will really be added. With size 51 and lastAddedId 7,
        // addData(x, 7) returns untouched, while addData(x, 8) or addData(x) drops index 1 first,
        // so the size stays at 51.
        if (transContentList.size >= MAX_RECORD_SIZE + 1 && (contentId == -1 || contentId != lastAddedId)) {
            transContentList.removeAt(1)
        }
        AppLog.debug("TransContentAdapter", "addData, mLastAddedId = $lastAddedId, contentId $contentId")
        if (contentId != -1 && contentId == lastAddedId) {
            return
        } else if (contentId != -1) {
            lastAddedId = contentId
        }

        AppLog.debug(
            "TransContentAdapter",
            "addData, mTransContentList.size = ${transContentList.size}"
        )

        // Tagged with lastAddedId. After a call without an id, that is still the previous id, so
        // updateLastItem can later match this entry.
        transContentList.add(
            transContentList.size - 1,
            TranslationSession(
                false,
                true,
                content,
                lastContentId = lastAddedId
            )
        )

        // Only entries that got past the repeat check above are stored.
        if (saveToDb) {
            FloatViewManager.getInstance().insertCurrent2DB(content)
        }
        refreshLastItem()
        scrollToBottom()
    }

    /**
     * Clearing needReading makes every RightItemViewHolder stop and rewind its animation on the
     * refresh below.
     */
    fun resetUpdatingState() {
        transContentList.forEach {
            it.needReading = false
        }
        notifyDataSetChanged()
    }

    /**
     * Skipped while switching. If the id equals lastAddedId and the entry before the live row
     * carries it, that entry is removed, lastAddedId resets to -1 and the live text is left as is.
     * If it is the same id without that match, the live row shows content. A new id sets both text
     * and id. Example: addData(hi, 5) then updateLastItem(more, 5) removes hi, and the next call
     * with 5 takes the new-id path.
     */
    fun updateLastItem(content: String, contentId: Int) {
        if (FloatViewManager.getInstance().mIsSwitching) {
            AppLog.debug("TransContentAdapter", "updateLastItem, mIsAnimationPause = true")
            return
        }

        // Puts the live row back at the end if it was removed, because the index math below
        // assumes it is last.
        if (!transContentList.contains(lastItem)) {
            transContentList.add(lastItem)
        }

        if (lastAddedId == contentId && itemCount > 1) {
            // itemCount - 2 is the entry just before the live row.
            val item = transContentList[itemCount - 2]
            if (item.lastContentId == contentId) {
                transContentList.removeAt(itemCount - 2)
                lastAddedId = -1
                notifyDataSetChanged()
                recyclerView.smoothScrollToPosition(itemCount - 1)
                AppLog.debug("TransContentAdapter", "updateLastItem, same id remove")
            } else {
                AppLog.debug("TransContentAdapter", "updateLastItem, no same id show")
                lastItem.text = content
            }
            lastItem.updatingContent = true
        } else if (lastAddedId != contentId) {
            lastItem.text = content
            lastItem.lastContentId = contentId
            lastItem.updatingContent = true
            AppLog.debug("TransContentAdapter", "updateLastItem, no same id show only")
        } else {
            // Reached only with a matching id and the live row alone in the list.
            lastItem.updatingContent = false
        }

        scrollToBottom()
    }

    /**
     * With exactly 50 entries and no header yet, a header entry is prepended, making 51. For example, 49 entries
     * plus the live row become 51 on the next call.
     */
    override fun getItemCount(): Int {
        if (transContentList.size == MAX_RECORD_SIZE && !transContentList[0].header) {
            transContentList.add(0, TranslationSession(true))
            recyclerView.scrollToPosition(itemCount - 1)
        }
        return transContentList.size
    }

    /**
     * Checks run in order: header, then the lastItem flag, then left; every other entry is
     * TYPE_RIGHT. Reading itemCount here can also insert the header.
     */
    override fun getItemViewType(position: Int): Int {
        val item = transContentList[position]
        // The header type applies to position 0 in a list of 51 or more, or to a header item.
        return if ((itemCount >= MAX_RECORD_SIZE + 1 && position == 0) || item.header) {
            TYPE_HEADER
        } else if (item.lastItem) {
            TYPE_UPDATING
        } else if (item.left) {
            TYPE_LEFT
        } else {
            TYPE_RIGHT
        }
    }

    /**
     * Leaves only the live row, restored to its starting flags, with a hint computed on the empty
     * list. It neither refreshes the RecyclerView nor clears pinned.
     */
    fun resetList() {
        lastAddedId = -1
        transContentList.clear()
        lastItem.left = false
        lastItem.text = getHintText()
        lastItem.updatingContent = false
        lastItem.header = false
        lastItem.lastItem = true
        transContentList.add(lastItem)
    }

    /**
     * Commits the live text as a finished entry when it is being updated and is not blank. It
     * reuses lastContentId, so addData drops it when that equals lastAddedId. The live row then
     * shows the hint again and is unpinned.
     */
    fun pauseUpdateLastItem(saveToDb: Boolean) {
        // Takes whatever entry is last, normally the live row; this local name shadows the field.
        val lastItem = transContentList[itemCount - 1]
        val text = lastItem.text.trim()
        if (lastItem.updatingContent && text.isNotEmpty()) {
            AppLog.debug("TransContentAdapter", "pauseUpdateLastItem, add")
            addData(text, lastItem.lastContentId, saveToDb)
        }
        refreshLastItem()
        this.lastItem.pinned = false
        scrollToBottom()
    }

    /**
     * A null list does nothing, and an empty one throws at it[size - 1]. The caller's list is
     * changed: a trailing live-row entry is removed and needReading is cleared so restored rows do
     * not animate. The history then goes before the live row, whose hint becomes a single space if
     * any history remains.
     */
    fun prependHistory(historyList: ArrayList<TranslationSession>?) {
        historyList?.let {
            val lastItem = it[it.size - 1]
            if (lastItem.lastItem) {
                it.removeAt(it.size - 1)
            }

            historyList.forEachIndexed { _, item ->
                item.needReading = false
            }
            resetList()

            transContentList.addAll(0, historyList)
            this.lastItem.text = getHintText()
            scrollToBottom()
        }
    }

    /**
     * TYPE_LEFT and any unknown type fall to the else branch and get a TransItemViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.translation_item_top_view,
                    parent, false
                )
                TopViewHolder(view)
            }

            TYPE_UPDATING -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.translation_item_updating_view,
                    parent, false
                )
                UpdatingViewHolder(view)
            }

            TYPE_RIGHT -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.translation_right_item_view,
                    parent, false
                )
                RightItemViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.translation_item_view,
                    parent, false
                )
                TransItemViewHolder(view)
            }
        }
    }

    /**
     * Pinning makes onBindViewHolder show the live row's animation and text block while
     * FloatViewManager is not switching.
     */
    fun startUpdateLastItem() {
        if (!transContentList.contains(lastItem)) {
            transContentList.add(lastItem)
            Log.d("TransContentAdapter", "startUpdateLastItem, mLastItem add")
        }
        lastItem.pinned = true
        refreshLastItem()
        AppLog.error("TransContentAdapter", "startUpdateLastItem updating view holder")
        Log.d("TransContentAdapter", "startUpdateLastItem, mLastItem = $lastItem")
        scrollToBottom()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = transContentList[position]
        if (holder is TransItemViewHolder) {
            holder.itemView.requireViewById<TextView>(R.id.trans_content_item_view).text =
                item.text
        }

        if (holder is RightItemViewHolder) {
            holder.itemView.requireViewById<TextView>(R.id.trans_content_item_view).text =
                item.text
            // Views are recycled across positions, so the idle case cancels the animation and
            // rewinds it to the first frame.
            if (item.needReading) {
                holder.itemView.requireViewById<LottieAnimationView>(R.id.trans_reading_view)
                    .playAnimation()
            } else {
                holder.itemView.requireViewById<LottieAnimationView>(R.id.trans_reading_view)
                    .cancelAnimation()
                holder.itemView.requireViewById<LottieAnimationView>(R.id.trans_reading_view)
                    .progress = 0f
            }
        }

        if (holder is UpdatingViewHolder) {
            val tv = holder.itemView.requireViewById<TextView>(R.id.trans_content)
            tv.text = item.text.trim()
            tv.hint = ""
            if (item.updatingContent) {
                // The live row sits at position 0 only when it is the sole entry. Then a non-blank
                // text is replaced by FloatViewManager's mCurrentText.
                if (position == 0) {
                    if (item.text.trim().isEmpty()) {
                        tv.text = ""
                    } else {
                        tv.text = FloatViewManager.getInstance().mCurrentText
                    }
                }

                // Active text uses 18 sp in the panel color, and idle hint text uses 14 sp in the
                // hint color.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
                tv.setTextColor(
                    tv.context.resources.getColor(
                        CommonR.color.color_panel_text,
                        tv.context.theme
                    )
                )
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
                tv.setTextColor(tv.context.resources.getColor(CommonR.color.color_hint, tv.context.theme))
            }

            // When unpinned or switching, the animation is hidden and paused, and an empty text
            // block is hidden, so the trimmed single-space hint disappears. When pinned, the
            // animation plays and the text block is always shown.
            if (!item.pinned || FloatViewManager.getInstance().mIsSwitching) {
                if (tv.text.isNullOrEmpty()) {
                    holder.itemView.requireViewById<View>(R.id.trans_content_layout)
                        .visibility = View.GONE
                } else {
                    holder.itemView.requireViewById<View>(R.id.trans_content_layout)
                        .visibility = View.VISIBLE
                }
                holder.itemView.requireViewById<LottieAnimationView>(R.id.panel_trans_lav).visibility =
                    View.INVISIBLE
                holder.itemView.requireViewById<LottieAnimationView>(R.id.panel_trans_lav)
                    .pauseAnimation()
            } else {
                holder.itemView.requireViewById<LottieAnimationView>(R.id.panel_trans_lav).visibility =
                    View.VISIBLE
                holder.itemView.requireViewById<LottieAnimationView>(R.id.panel_trans_lav)
                    .playAnimation()
                holder.itemView.requireViewById<View>(R.id.trans_content_layout).visibility =
                    View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * onCreateViewHolder and getItemViewType branch on these values.
         */
        private const val TYPE_LEFT = 0
        private const val TYPE_UPDATING = 1
        private const val TYPE_RIGHT = 2
        private const val TYPE_HEADER = -1

        // Once the list reaches this size a header item is inserted at the top
        private const val MAX_RECORD_SIZE = 50

        private const val RECOGNIZE_MODE_MULTIMEDIA = 1
        private const val RECOGNIZE_MODE_ENV = 2
    }
}
