/*
 * Shows a full-size picture pager inside a host ViewGroup, with a back button, a page counter and
 * a control bar whose visibility is switched through a main-thread Handler. The view is inflated
 * once in init but added to the container only in initViews, which showPictures calls. initViews
 * builds a fresh adapter, re-registers the page callback and schedules the controls to appear. The
 * adapter reports back through the PlaybackListener methods: toggle uses the visible flag to
 * choose between hide and showControls, and onProgress hides the controls.
 */
package com.coloros.accessibilityassistant.subtitle.preview

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackSimpleUtil
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.subtitle.view.custom.ScaleImageView
import com.coloros.accessibilityassistant.utils.AppLog

class PicturePreviewDialog(rootView: ViewGroup) : PlaybackListener {

    companion object {
        private const val LOG_TAG: String = "PicturePreviewDialog"
    }

    private var container: ViewGroup = rootView

    private val dialogView: View
    private var controlView: View? = null

    private var picNum: TextView? = null
    private var viewPager: ViewPager2? = null
    private var adapter: PicturePreviewAdapter? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    private var contentRoot: View? = null

    private val handler: Handler = Handler(Looper.getMainLooper())

    private val scheduleHideRunnable: Runnable = Runnable { }
    /**
     * Posted by scheduleShowControls; onProgress removes it from the queue so a pending show
     * cannot undo a hide.
     */
    private val scheduleShowRunnable: Runnable = Runnable { controlView?.visibility = View.VISIBLE }

    private var visible: Boolean = false

    init {
        val inflater = LayoutInflater.from(container.context)
        // Inflated without a parent, so the layout's own root size is dropped; initViews gives the
        // container's measured size instead.
        dialogView = inflater.inflate(R.layout.dialog_viewpager, null)
    }

    private fun initViews() {
        // Uses the container's size from its last measure, which is zero if it has not been
        // measured yet; resize can change it later.
        container.addView(dialogView, container.measuredWidth, container.measuredHeight)
        dialogView.requireViewById<View>(R.id.back).setOnClickListener { dismiss() }
        viewPager = dialogView.findViewById(R.id.viewpager)
        picNum = dialogView.findViewById(R.id.picNum)
        controlView = dialogView.findViewById(R.id.control)
        contentRoot = dialogView.findViewById(R.id.root_view)
        adapter = PicturePreviewAdapter(this)
        viewPager?.adapter = adapter

        // Drops the callback from any earlier initViews call so the pager never holds two.
        pageChangeCallback?.let { viewPager?.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            private var isFirstTime = true

            override fun onPageSelected(position: Int) {
                // 重置页面图片的缩放状态
                viewPager?.postDelayed({
                    // ViewPager2's first child is its internal RecyclerView; the page is looked up
                    // by adapter position to reach its image.
                    val imageView = (viewPager?.getChildAt(0) as? RecyclerView)
                        ?.layoutManager?.findViewByPosition(position)?.findViewById<View>(R.id.img)
                    if (imageView is ScaleImageView) {
                        imageView.resetScale()
                        imageView.requestLayout()
                        imageView.invalidate()
                    }
                }, 0)
                // Example: position 2 of 5 pictures shows 3/5. Unlike showPictures, this writes a
                // count even for a single picture.
                picNum?.text = "${position + 1}/${adapter?.itemCount ?: 0}"

                // The first selection after registering comes from setting up the pager, so only
                // later selections are tracked as swipes.
                if (isFirstTime) {
                    isFirstTime = false
                } else {
                    TrackSimpleUtil.trackSimpleEvent("event_image_preview_swipe")
                }
            }
        }
        pageChangeCallback?.let { viewPager?.registerOnPageChangeCallback(it) }

        visible = true;
        controlView?.setPadding(0, 0, 0, 0)
        scheduleShowControls(0)
    }

    /**
     * The controls go GONE at once whatever the delay; delay only postpones scheduleHideRunnable.
     */
    override fun onProgress(delay: Long) {
        controlView?.visibility=View.GONE;
        visible = false
        handler.removeCallbacks(scheduleShowRunnable)
        handler.postDelayed(scheduleHideRunnable, delay)
    }

    fun removeFromContainer() {
        container.removeView(dialogView)
    }

    fun hide() {
        onProgress(0)
    }

    fun dismiss() {
        container.removeView(dialogView)
    }

    fun show() {
        AppLog.debug(LOG_TAG, "show()")
    }

    private fun scheduleShowControls(delay: Long) {
        visible = true
        handler.removeCallbacks(scheduleHideRunnable)
        handler.postDelayed(scheduleShowRunnable, delay)
    }


    override fun toggle() {
        if (visible) {
            hide()
        } else {
            showControls()
        }
    }

    fun showControls() {
        scheduleShowControls(0)
    }

    /**
     * A null list still attaches and sets up the view, leaving the pager empty.
     */
    fun showPictures(pictures: List<Uri>?, index: Int) {
        initViews()
        pictures?.let {
            adapter?.setPictures(pictures)
            viewPager?.setCurrentItem(index, false)
            // A single picture shows no counter; index 0 of 4 shows 1/4.
            picNum?.text = if (pictures.size == 1) "" else "${index + 1}/${it.size}"
        }
    }

    /**
     * Expects dialogView to be attached already, since its layout params come from addView in
     * initViews.
     */
    fun resize(width: Int, height: Int) {
        val layoutParams = dialogView.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        dialogView.layoutParams = layoutParams
    }

}
