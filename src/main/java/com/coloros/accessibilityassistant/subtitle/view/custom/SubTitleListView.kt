/*
 * Shows speech subtitle segments in a vertical list that has one header row before the segments
 * and one error-tip row after them. Callers push segments through setItems, which fills the same
 * list the adapter reads, rebinds every row and scrolls to the end. The header plays a
 * "recognizing" animation while there is no text, and the last row shows error tips whose padding
 * and background follow the expand state, the alpha value and the orientation. Tapping an image in
 * a segment opens a picture preview of every image across all segments, unless the preview is
 * intercepted or blocked.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackSimpleUtil
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.repository.SpeechSegment
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.preview.PicturePreviewDialog
import com.coloros.accessibilityassistant.subtitle.view.SubtitleErrorView
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DimenUtils
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import app.subtitle.SplitImageGroup
import app.subtitle.SplitRoleItemViewGroup

open class SubTitleListView(
    context: Context,
    attrs: AttributeSet?
) : COUIRecyclerView(context, attrs) {

    /**
     * Backing list handed by reference to the adapter at construction, so it is changed in place
     * and never replaced; the adapter sees every edit once it is notified.
     */
    private val items = mutableListOf<SpeechSegment>()
    /**
     * When true, an image tap opens the manager's exit dialog instead of a preview.
     */
    private var interceptorUnFoldEvent: Boolean = false
    /**
     * Compared with 0.5 when the error-tip row is bound to pick its padding.
     */
    var mAlphaAnimation: Float = 1f
    var mErrorStatus = false
    var mIsExpand = true
    private var autoScroll: Boolean = true
    var isVertical: Boolean = true
    private var pictureFrameLayout: ViewGroup? = null
    var picturePreviewDialog: PicturePreviewDialog? = null

    /**
     * Shared helper that updates the error-tip row's layout and text size on each bind.
     */
    var mErrorView: SubtitleErrorView = SubtitleErrorView(context)

    companion object {
        private const val TAG = "SubTitleListView"
    }
    var callType: Int? = null
        set(value) {
            field = value
            // Rebinds only while there are no segments, so the header's recognizing text follows
            // the new call type.
            notifyIfEmpty()
        }

    var mTextSize: Int = 0
        set(value) {
            field = value
            // The text size is applied during binding, so every row is rebound to pick up the new
            // size.
            adapter.notifyDataSetChanged()
        }
    var mLineHeight: Int = 0

    /**
     * Pixel sizes are resolved once at construction and reused for the error-tip padding.
     */
    private val dp7 = DimenUtils.dimenPixelSize(this, R.dimen.dp_7)
    private val dp10 = DimenUtils.dimenPixelSize(this, R.dimen.dp_10)
    private val dp12 = DimenUtils.dimenPixelSize(this, R.dimen.dp_12)
    private val dp3 = DimenUtils.dimenPixelSize(this, R.dimen.dp_3)
    private val dp2 = DimenUtils.dimenPixelSize(this, R.dimen.dp_2)
    private val dp8 = DimenUtils.dimenPixelSize(this, R.dimen.dp_8)
    private val dp9 = DimenUtils.dimenPixelSize(this, R.dimen.dp_9)


    private fun getRecognizeText(): String {
        // call types 4 and 5 are calls, 7 is a meeting, anything else is system audio
        val text = ResourceUtils.helper.getString(
            when (callType) {
                5, 4 -> {
                    CommonR.string.subtitle_recognizing_call
                }
                7 -> {
                    CommonR.string.subtitle_recognizing_meet
                }
                else -> {
                    CommonR.string.subtitle_recognizing_system
                }
            }
        )
        // Removes both the single ellipsis character and three dots wherever they appear, so the
        // returned label carries no ellipsis; the header plays its own animation beside it.
        return text.replace("\u2026", "").replace("...", "")
    }

    override fun invalidate() {
        super.invalidate()
        // Also redraws the root view; the identity check stops this from calling itself when the
        // list is its own root.
        rootView?.takeIf { it !== this }?.invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Takes any open picture preview off its container so it does not outlive the list.
        picturePreviewDialog?.removeFromContainer()
    }

    private class ErrorViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class TextViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class HistoryAsrViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The lookup may give null; binding logs an error and skips the segment view in that case.
         */
        val historyAsrLayout: ViewGroup? = itemView.findViewById<ViewGroup>(R.id.historyAsrLayout)
    }

    inner class SubTitleAdapter(private val data: List<SpeechSegment>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Two rows beyond the data: position 0 is the header and the last position is the error
         * row, so segment i sits at position i + 1. With 3 segments there are 5 rows, and
         * positions 1 to 3 map to data[0] to data[2].
         */
        override fun getItemCount(): Int = data.size + 2
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> 1
                // Checked after 0, so with no data (2 rows) position 0 is the header and position
                // 1 is the error row.
                itemCount - 1 -> 3
                else -> 2
            }
        }


        private fun hideTransLoading(item: View) {
            // requireViewById throws if the header layout lacks these ids.
            val transContentLayout = item.requireViewById<View>(R.id.trans_content_layout)
            val lavLoading = item.requireViewById<LottieAnimationView>(R.id.panel_trans_lav)
            transContentLayout.visibility = View.GONE
            lavLoading.visibility = View.GONE
            lavLoading.pauseAnimation()
        }

        private fun showTransLoading(item: View) {
            val tvLoadText = item.requireViewById<TextView>(R.id.non_content_text)
            val transContentLayout = item.requireViewById<View>(R.id.trans_content_layout)
            val lavLoading = item.requireViewById<LottieAnimationView>(R.id.panel_trans_lav)
            transContentLayout.visibility = View.VISIBLE
            lavLoading.visibility = View.VISIBLE
            tvLoadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize.toFloat())
            tvLoadText.text = getRecognizeText()
            lavLoading.playAnimation()
        }

        /**
         * An error always hides the loading state. Otherwise the loading state shows only while
         * isAllTextEmpty holds.
         */
        private fun bindLoadingState(item: View) {
            when {
                mErrorStatus -> {
                    hideTransLoading(item)
                    return
                }

                isAllTextEmpty() -> {
                    showTransLoading(item)
                }

                else -> {
                    hideTransLoading(item)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val viewType = getItemViewType(position)
            if (viewType == 1) {
                val item = holder.itemView
                bindLoadingState(item)
            }
            if (viewType == 2) {
                val tvFlowLayout: ViewGroup? = holder.itemView.findViewById<ViewGroup>(R.id.tvFlowLayout)
                if (holder is HistoryAsrViewHolder) {
                    // items and data are the same list, so size == position holds only for the
                    // last segment: with 3 segments, position 3 gives true.
                    val size = items.size
                    // 获取分割后的历史item
                    val speechSegment = data[position - 1]
                    val viewGroup = holder.historyAsrLayout
                    if (viewGroup != null) {
                        // A new split view group is built on every bind and fills the recycled
                        // layout.
                        val splitRoleItemViewGroup = SplitRoleItemViewGroup(viewGroup.context, viewGroup, true, holder, isVertical)
                        splitRoleItemViewGroup.setData(speechSegment, size == position, mErrorStatus)
                        splitRoleItemViewGroup.setTextSize(mTextSize)
                        splitRoleItemViewGroup.refreshViews()
                    } else {
                        AppLog.reportError(TAG, "onBindViewHolder: historyAsrLayout is null")
                    }
                }
                if (tvFlowLayout != null) {
                    // When collapsed no images are passed, so the flow layout is hidden and the
                    // group gets an empty list.
                    val uris = if (mIsExpand) {
                        data[position - 1].uris.filterIsInstance<Uri>()
                    } else {
                        emptyList()
                    }
                    if (mIsExpand && uris.isNotEmpty()) {
                        tvFlowLayout.visibility = View.VISIBLE
                    } else {
                        tvFlowLayout.visibility = View.GONE
                    }

                    // Available width is the list's current measured width minus a 16 dp margin,
                    // so a bind before measurement gets a negative width.
                    val splitImageGroup = SplitImageGroup(
                        tvFlowLayout.context,
                        tvFlowLayout,
                        measuredWidth - ResourceUtils.helper.getDimensionPixelSize(
                            com.coloros.accessibilityassistant.subtitle.R.dimen.dp_16
                        )
                    )
                    splitImageGroup.setItemWidth(mLineHeight)
                    splitImageGroup.setListener(object : SplitImageGroup.OnImageClickListener {
                        override fun onImageClick(uri: Uri) {
                            previewPicture(uri)
                        }
                    })
                    splitImageGroup.setImageUris(uris)
                    splitImageGroup.layoutItems()
                }
            }
            if (viewType == 3) {
                //更新错误提示布局模式和字体
                mErrorView.syncUpdateView(holder.itemView, mTextSize)
                //更新带背景错误提示状态
                val tipLayout = holder.itemView.findViewById<View>(R.id.failLay) ?: return
                if (mIsExpand) {
                    // Expanded rows use the wider, even padding while alpha is above 0.5 or the
                    // error is hidden. Otherwise they use a tighter, uneven padding with the same
                    // background.
                    if (mAlphaAnimation > 0.5f || mErrorView.isErrorHidden()) {
                        tipLayout.setPadding(dp8, dp9, dp8, dp9)
                        tipLayout.setBackgroundResource(R.drawable.top_tips_new_dark)
                    } else {
                        tipLayout.setPadding(dp3, dp10, dp7,
                            DimenUtils.dimenPixelSize(tipLayout, R.dimen.dp_6))
                        tipLayout.setBackgroundResource(R.drawable.top_tips_new_dark)
                    }
                } else {
                    // In collapsed mode padding changes only in landscape or when the fold feature
                    // is ready; otherwise the recycled view keeps whatever padding it had.
                    if (!isVertical || ScreenUtils.isFoldFeatureReady()) {
                        tipLayout.setPadding(dp2, DimenUtils.dimenPixelSize(tipLayout, R.dimen.dp_4),
                            dp2, 0)
                    }
                    tipLayout.setBackgroundResource(R.drawable.subtitle_fluid_card_bg)
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                val itemChild = LayoutInflater.from(parent.context).inflate(
                    com.coloros.accessibilityassistant.subtitle.R.layout.item_subtitle_header_split_dark,
                    parent,
                    false
                )
                HeaderViewHolder(itemChild)
            } else if (viewType == 2) {
                val itemChild = LayoutInflater.from(parent.context).inflate(
                    com.coloros.accessibilityassistant.subtitle.R.layout.item_subtitle_split_role_text,
                    parent,
                    false
                )
                HistoryAsrViewHolder(itemChild)
            } else if (viewType == 3) {
                val view = LayoutInflater.from(parent.context).inflate(com.coloros.accessibilityassistant.subtitle.R.layout.merge_subtitle_error_dark, parent, false)
                ErrorViewHolder(view)
            } else {
                val itemChild = LayoutInflater.from(parent.context).inflate(
                    com.coloros.accessibilityassistant.subtitle.R.layout.item_subtitle_split_text_dark,
                    parent,
                    false
                )
                TextViewHolder(itemChild)
            }
        }
    }

    /**
     * Exposes the adapter with its concrete type.
     */
    fun getMAdapter(): SubTitleAdapter {
        return adapter
    }

    /**
     * Must be declared before the init block, since property initializers and init blocks run in
     * source order and setAdapter needs this value.
     */
    private val adapter: SubTitleAdapter = SubTitleAdapter(items)

    init {
        setOverScrollEnable(false)
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
    }

    fun setAlphaAnimation(alpha: Float) {
        mAlphaAnimation = alpha
    }

    fun setInterceptorUnFoldEvent(intercept: Boolean) {
        interceptorUnFoldEvent = intercept
    }

    /**
     * Copies into the shared backing list instead of replacing it, so the adapter's reference
     * stays valid.
     */
    open fun setItems(items: List<SpeechSegment>) {
        this.items.clear()
        items.forEach {
            this.items.add(it)
        }
        adapter.notifyDataSetChanged()
        scrollToLatest()
    }

    /**
     * When not empty this returns the live backing list, so later setItems calls change what
     * callers hold.
     */
    open fun getText(): List<SpeechSegment> {
        return if (this.items.isEmpty()) {
            mutableListOf()
        } else {
            this.items
        }
    }

    /**
     * Hook for subclasses; returning true silently ignores image taps.
     */
    open fun isPreviewBlocked(): Boolean {
        return false
    }


    fun refreshAdapterDeferred() {
        // Runs the rebind on a later pass of the message queue and logs any exception instead of
        // letting it escape.
        post {
            runCatching { adapter.notifyDataSetChanged() }.onFailure { error ->
                AppLog.reportError(TAG, "dragEndNotifyDataSetChanged: error ${error.message}")
            }
        }
    }

    fun setPictureFrameLayout(viewGroup: ViewGroup) {
        pictureFrameLayout = viewGroup
    }

    private fun previewPicture(uri: Uri) {
        if (interceptorUnFoldEvent) {
            // An intercepted tap unlocks the manager, marks a pending action and shows the exit
            // dialog instead of previewing.
            SubtitleViewManager.instance.isLocked = false
            SubtitleViewManager.instance.pendingFlag = true
            SubtitleViewManager.instance.showExitDialog()
            return
        }
        if (isPreviewBlocked()) {
            return
        }
        TrackSimpleUtil.trackSimpleEvent("event_image_preview_click")
        // Any previous preview is detached first. A new dialog is made only when a frame layout
        // has been set.
        picturePreviewDialog?.removeFromContainer()
        pictureFrameLayout?.apply {
            picturePreviewDialog = PicturePreviewDialog(this)
        }
        val imgList = mutableListOf<Uri>()
        var similarIndex = 0
        // Flattens the images of all segments in order, whatever the expand state. The start index
        // is where the tapped URI falls in that flat list: with segments holding [a, b] and [c],
        // tapping c gives index 2. If the URI appears twice the later match wins, and if it is
        // absent the index stays 0.
        items.forEachIndexed { index, item ->
            if (item.uris.isNotEmpty()) {
                item.uris.filterIsInstance<Uri>().forEach {
                    imgList.add(it)
                    if (uri.toString() == it.toString()) {
                        similarIndex = imgList.size - 1
                    }
                }
            }
        }
        picturePreviewDialog?.showPictures(imgList, similarIndex)
        picturePreviewDialog?.show()
    }

    /**
     * True with no segments. With exactly one segment it is true only when every row's content is
     * empty. With two or more segments it is false without looking at the text.
     */
    fun isAllTextEmpty(): Boolean {
        var allTextEmpty = true
        when {
            items.isEmpty() -> {
                allTextEmpty = true
            }

            items.size == 1 -> {
                for (row in items[0].rows.indices) {
                    if (items[0].rows[row].content.isNotEmpty()) {
                        allTextEmpty = false
                        break
                    }
                }
            }

            else -> {
                allTextEmpty = false
            }
        }
        return allTextEmpty
    }

    fun notifyIfEmpty() {
        // Skips the rebind whenever segments exist.
        if (items.isEmpty()) {
            adapter.notifyDataSetChanged()
        }
    }

    open fun scrollToLatest() {
        val lm = layoutManager as? LinearLayoutManager
        lm?.apply {
            // Makes the list fill from the bottom, so short content rests against the end.
            stackFromEnd = true
            var scrollPosition = 0
            if (autoScroll) {
                // Targets the error row, the last position: with 3 segments this is position 4.
                scrollPosition = this@SubTitleListView.adapter.itemCount - 1
                scrollToPosition(scrollPosition)
            }
            // A zero-delay post rebinds all rows after the scroll request is handled; the log
            // shows 0 when auto scroll is off.
            postDelayed({
                this@SubTitleListView.adapter.notifyDataSetChanged()
                AppLog.debug(TAG, "scrollToBottom: $autoScroll; $scrollPosition")
            }, 0)
        }
    }

    fun updateErrorStatus(status: Boolean) {
        mErrorStatus = status
        // The posted rebind inside scrollToLatest is what redraws the header and error row with
        // the new status.
        scrollToLatest()
    }
}
