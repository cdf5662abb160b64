/*
 * Shows a vertical list of subtitle items in split-screen, with a header row first and an
 * error/footer row last. New data comes in through setItems or updateErrorStatus. Both go through
 * refreshItems, which pins the list to the bottom, may jump to the last row, and posts a full
 * rebind. The inner adapter shares the outer list and flags and reads them only at bind time, so
 * changes show on the next rebind. Image taps open a full preview activity when the context is an
 * Activity and a hover window otherwise; both get every image uri and a start index.
 */
package com.coloros.accessibilityassistant.subtitle.splitscreen

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackSimpleUtil
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.subtitle.preview.HoverModePicturePreview
import com.coloros.accessibilityassistant.subtitle.preview.PicturePreviewActivity
import com.coloros.accessibilityassistant.subtitle.view.SubtitleErrorView
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DimenUtils
import com.coloros.accessibilityassistant.utils.TimeUtils
import host.InterruptJumpHost
import app.subtitle.SplitImageGroup
import app.subtitle.SplitRoleItemViewGroup

open class SubTitleSplitListView(context: Context, attrs: AttributeSet?) : COUIRecyclerView(context, attrs) {
    
    companion object {
        private const val TAG = "SubTitleSplitListView"
    }

    /**
     * Holds the same list instance as the outer items field, so the clear and addAll in setItems
     * reach the adapter without creating a new one.
     */
    inner class SplitListAdapter(private val items: List<SubtitleItem>) : Adapter<ViewHolder>() {
        
        // Header and error footer surround the subtitle items
        override fun getItemCount(): Int {
            // An empty list still gives two rows. With 3 items there are 5 rows: 0 is the header,
            // 1 to 3 are content and 4 is the footer.
            return items.size + 2
        }
        
        /**
         * Position 0 is checked first, so with no items the header is at 0 and the footer at 1,
         * and no content row exists.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0) return 1
            if (position == itemCount - 1) return 3
            return 2
        }
        
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemReal = getItemViewType(position)
            if (itemReal == 1) {
                bindHeader(holder)
            }
            
            if (itemReal == 2) {
                bindContent(holder, position)
            }
            
            if (itemReal == 3) {
                // The footer (the same error layout) mirrors the error view on each bind, so a
                // recycled footer is brought up to date.
                mErrorView.syncUpdateView(holder.itemView, mTextSize)
                // Bottom padding is added only when there is no error and the last onSizeChanged
                // saw a height above dp_360.
                if (mErrorStatus || !mIsShowBottomPadding) {
                    holder.itemView.setPadding(0, 0, 0, 0)
                } else {
                    holder.itemView.setPadding(
                        0, 0, 0,
                        DimenUtils.dimenPx(this@SubTitleSplitListView, R.dimen.dp_86)
                    )
                }
            }
        }
        
        private fun bindContent(holder: ViewHolder, position: Int) {
            val flowLayoutRender = holder.itemView.findViewById<ViewGroup>(R.id.tvFlowLayout)
            val historyLayout = holder.itemView.findViewById<ViewGroup>(R.id.historyAsrLayout)
            // Content position p shows items[p - 1]. With 3 items, position 3 is the last one
            // because items.size equals 3.
            val isLast = items.size == position

            // Recognized text
            if (historyLayout != null) {
                // A new group is built on every bind over the holder's layout. It gets this item,
                // the last-row flag, the error flag and the text size before refreshViews.
                val roleGroup = SplitRoleItemViewGroup(historyLayout.context, historyLayout, true, holder, false)
                roleGroup.setData(items[position - 1], isLast, mErrorStatus)
                roleGroup.setTextSize(mTextSize)
                roleGroup.refreshViews()
            }
            
            // Attached images
            if (flowLayoutRender != null) {
                // Keeps only Uri instances. collectImageUris uses the same filter, so the preview
                // index lines up with what is shown here.
                val uris = items[position - 1].uris.filterIsInstance<Uri>()
                if (uris.isNotEmpty()) {
                    flowLayoutRender.visibility = View.VISIBLE
                } else {
                    flowLayoutRender.visibility = View.GONE
                }
                
                // Passes the list's current measured width, and mLineHeight is used as the image
                // item width.
                val flowLayout = SplitImageGroup(flowLayoutRender.context, flowLayoutRender, measuredWidth)
                flowLayout.setItemWidth(mLineHeight)
                flowLayout.setListener(object : SplitImageGroup.OnImageClickListener {
                    override fun onImageClick(uri: Uri) {
                        // Activity contexts can start the preview activity. Any other context gets
                        // the hover window.
                        if (context is Activity) {
                            launchPreviewActivity(uri)
                        } else {
                            showHoverPreview(uri)
                        }
                     }
                })
                flowLayout.setImageUris(uris)
                flowLayout.layoutItems()
            }
        }

        private fun bindHeader(holder: ViewHolder) {
            val tvEmptyText = holder.itemView.requireViewById<TextView>(R.id.non_content_text)
            val titleTv = holder.itemView.requireViewById<TextView>(R.id.titleName)
            val emptyView = holder.itemView.requireViewById<View>(R.id.trans_content_layout)
            val lav = holder.itemView.requireViewById<LottieAnimationView>(R.id.panel_trans_lav)
            // itemCount above 2 means at least one subtitle exists. The recognizing placeholder
            // and its animation show only when there are no items and no error.
            if (itemCount > 2 || mErrorStatus) {
                emptyView.visibility = View.GONE
                lav.pauseAnimation()
            } else {
                emptyView.visibility = View.VISIBLE
                tvEmptyText.setText(R.string.recognizing)
                lav.playAnimation()
            }
            // The title is when the first subtitle came.
            val start = items.firstOrNull()?.timestamp?.takeIf { it > 0 } ?: System.currentTimeMillis()
            titleTv.text = TimeUtils.formatRelativeTime(context, start)
            
        }
        
        /**
         * Types 1, 2 and 3 match getItemViewType's header, content and footer.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            if (viewType == 1) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subtitle_header_split_dark, parent, false)
                return HeaderViewHolder(view)
            }
            if (viewType == 2) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subtitle_split_role_text, parent, false)
                return RoleTextViewHolder(view)
            }
            if (viewType == 3) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.merge_subtitle_error_dark, parent, false)
                return ErrorViewHolder(view)
            }
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subtitle_split_text_dark, parent, false)
            return TextViewHolder(view)
        }

        inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
        
        inner class RoleTextViewHolder(view: View) : RecyclerView.ViewHolder(view)

        inner class TextViewHolder(view: View) : RecyclerView.ViewHolder(view)
        
        inner class ErrorViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }
    
    /**
     * Shared with the adapter. Changes only show after a rebind such as refreshItems.
     */
    protected val items = mutableListOf<SubtitleItem>()
    /**
     * mTextSize and mLineHeight are set from outside and read during bind. Setting them does not
     * refresh the list.
     */
    var mTextSize = 0
    var mLineHeight = 0
    private val adapter = SplitListAdapter(items)
    var mErrorStatus = false
    var mIsShowBottomPadding = false
    private var pendingTask: Runnable? = null
    private var hoverPreview: HoverModePicturePreview? = null
    /**
     * Decides whether refreshItems jumps to the last row. It starts true in init and changes
     * through the setter or updateSmoothScrollState.
     */
    private var smoothScrollUpdate = false
    /**
     * Used only as the source that the footer view is synced from on each bind.
     */
    var mErrorView = SubtitleErrorView(context)
    
    init {
        smoothScrollUpdate = true
        setOverScrollEnable(false)
        // The layout manager must be a LinearLayoutManager. refreshItems and
        // updateSmoothScrollState do nothing for other types.
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
    }
    
    // Flattens all image uris; the index is that of the last match, or 0
    private fun collectImageUris(uri: Uri): Pair<List<Uri>, Int> {
        // The index is ignored, and items without Uri entries add nothing. For uris [a], [], [b,
        // c] the result is [a, b, c], so tapping b gives index 1. A duplicate uri resolves to its
        // last position, and a missing one gives -1, which becomes 0.
        val allUris = items.mapIndexedNotNull { _, item ->
            item.uris.filterIsInstance<Uri>().takeIf { it.isNotEmpty() }
        }.flatten()
        val initialIndex = allUris.indexOfLast { it.toString() == uri.toString() }.coerceAtLeast(0)
        return Pair(allUris, initialIndex)
    }
    
    private fun launchPreviewActivity(uri: Uri) {
        TrackSimpleUtil.trackSimpleEvent("event_image_preview_click")
        val (allUris, initialIndex) = collectImageUris(uri)

        (context as? InterruptJumpHost)?.setInterruptJumpFloatWindow(true)
        // Sends the flattened list as "uris" and the start index as "pos". The intent is limited
        // to the app's own package.
        val intent = Intent(context, PicturePreviewActivity::class.java).apply {
            putParcelableArrayListExtra("uris", ArrayList(allUris))
            putExtra("pos", initialIndex)
            setPackage("com.coloros.accessibilityassistant")
        }
        context.startActivity(intent)
    }
    
    private fun showHoverPreview(uri: Uri) {
        TrackSimpleUtil.trackSimpleEvent("event_image_preview_click")
        // Any earlier hover preview is removed before a new one is made, so this view keeps at
        // most one open.
        hoverPreview?.removeFromWindow()
        hoverPreview = HoverModePicturePreview(context)
        val (allUris, initialIndex) = collectImageUris(uri)
        hoverPreview?.setPreviewData(allUris, initialIndex)
        hoverPreview?.show()
        
    }
    
    open fun setItems(pdata: List<SubtitleItem>) {
        items.clear()
        items.addAll(pdata)
        refreshItems()
    }
    
    open fun getText(): MutableList<SubtitleItem> {
        // A non-empty list is returned as the live backing list, not a copy, so callers that
        // change it change what the adapter shows on the next rebind.
        return if (items.isEmpty()) mutableListOf() else items
    }
    
    fun setSmoothScrollUpdate(smoothScrollUpdate: Boolean) {
        this.smoothScrollUpdate = smoothScrollUpdate
    }
    
    /**
     * Follows the bottom only when the last content row or the footer is visible. With itemCount
     * 10, a last visible position of 8 gives 8 >= 8, which is true. The next refreshItems uses the
     * result.
     */
    fun updateSmoothScrollState() {
        val layoutManager = layoutManager
        if (layoutManager is LinearLayoutManager) {
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            smoothScrollUpdate = lastVisibleItemPosition >= (layoutManager.itemCount - 2)
        }
    }
    
    @SuppressLint("NotifyDataSetChanged")
    open fun refreshItems() {
        val layoutManager = layoutManager
        if (layoutManager is LinearLayoutManager) {
           // Stacking from the end keeps short content against the bottom edge.
           layoutManager.stackFromEnd = true
            if (smoothScrollUpdate) {
               // Jumps to the footer row only when following the bottom. Otherwise the user's
               // scroll position stays.
               layoutManager.scrollToPosition(adapter.itemCount - 1)
            }
            // The full rebind is posted instead of run inline, so it happens after this call
            // returns. Each refresh posts its own rebind.
            postDelayed({
                adapter.notifyDataSetChanged()
            }, 0L)
        }
    }

    /**
     * Header visibility, footer padding and content rows all read mErrorStatus, so a full refresh
     * follows.
     */
    fun updateErrorStatus(errorStatus: Boolean) {
        this.mErrorStatus = errorStatus
        refreshItems()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A failure to rebind after a configuration change is logged and not rethrown.
        runCatching {
            getAdapter()?.notifyDataSetChanged()
        }.onFailure {
            AppLog.error(TAG, "onConfigurationChanged: notifyDataSetChanged error ${it.message}")
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pendingTask?.let { removeCallbacks(it) }
        // Removes any hover preview this view opened so it does not outlive the list's window.
        hoverPreview?.removeFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Recomputed on each size change. The footer reads it on its next bind.
        mIsShowBottomPadding = h > DimenUtils.dimenPx(this@SubTitleSplitListView, R.dimen.dp_360)
    }
}
