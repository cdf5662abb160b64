/*
 * Shows a paged picture preview as an overlay window on the bottom half of the screen. It inflates
 * the pager layout into itself and hands itself to PicturePreviewAdapter as the PlaybackListener.
 * setPreviewData fills the pages, and show and removeFromWindow add and remove the window through
 * WindowManager with the lazily built params. Control visibility runs through a main-thread
 * Handler: showControlsDelayed and onProgress each cancel the opposite pending runnable, and
 * mControlsVisible records the last request so toggle can flip it. The back key, the back button
 * and KeyEventWatcher all close the window.
 */
package com.coloros.accessibilityassistant.subtitle.preview

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.subtitle.view.custom.ScaleImageView
import com.coloros.accessibilityassistant.support.KeyEventWatcher
import com.coloros.accessibilityassistant.utils.DimenUtils
import com.coloros.accessibilityassistant.utils.DisplayUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils

class HoverModePicturePreview(context: Context) : FrameLayout(context), PlaybackListener {

  private var viewPager: ViewPager2? = null
  private var adapter: PicturePreviewAdapter? = null
  private var pageNumberView: TextView? = null
  private var controlView: View? = null
  private var mControlsVisible = false

  /**
   * Built on the first show(), so the screen height is read at that moment.
   */
  private val windowLayoutParams: WindowManager.LayoutParams by lazy {
    createLayoutParams(context)
  }
  private val windowManager: WindowManager by lazy {
    context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
  }
  private val handler = Handler(Looper.getMainLooper())
  /**
   * Each of these runnables is removed by the opposite call, so only the latest show or hide
   * request takes effect.
   */
  private val hideRunnable: Runnable = Runnable { controlView?.visibility = GONE }
  private val showRunnable: Runnable = Runnable { controlView?.visibility = VISIBLE }

  /**
   * Registered only while attached and unregistered on detach.
   */
  private val keyEventWatcher: KeyEventWatcher by lazy {
    KeyEventWatcher()
  }

  init {
    setUpViews()
  }

  private fun setUpViews() {
    //inflate view
    LayoutInflater.from(context).inflate(R.layout.dialog_viewpager, this)
    requireViewById<View>(R.id.back).setOnClickListener {
      removeFromWindow()
    }
    viewPager = findViewById(R.id.viewpager)
    pageNumberView = findViewById(R.id.picNum)
    controlView = findViewById(R.id.control)
    adapter = PicturePreviewAdapter(this)
    viewPager?.adapter = adapter
    viewPager?.registerOnPageChangeCallback(object :
      ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        // Posted rather than run inline so the lookup runs after queued work on the view's thread;
        // findViewByPosition returns null for a page that is not yet laid out, and then nothing is
        // reset.
        viewPager?.postDelayed({
          // Relies on ViewPager2's first child being its RecyclerView; if the cast fails, child is
          // null and the reset is skipped.
          val child = viewPager?.run {
            (getChildAt(0) as? RecyclerView)?.layoutManager?.findViewByPosition(currentItem)
              ?.findViewById<View>(R.id.img)
          }
          // Resets the zoom so a page that is revisited starts unscaled.
          if (child != null && child is ScaleImageView) {
            child.resetScale()
            child.requestLayout()
            child.invalidate()
          }
        }, 0)

        pageNumberView.let {
          // For example, position 2 with 5 items gives "3/5"; with no adapter the total shows as
          // 0.
          it?.text = "${position + 1}/${adapter?.itemCount ?: 0}"
        }
      }

      override fun onPageScrollStateChanged(state: Int) {
      }
    })
    mControlsVisible = true
    // Top padding equal to the status bar height keeps the controls below the status bar.
    setPadding(0, DisplayUtils.getStatusBarHeight(context), 0, 0)
    setBackgroundColor(Color.parseColor("#000000"))
    controlView?.setPadding(
      DimenUtils.dimenPixelSize(this, R.dimen.dp_16),
      0,
      DimenUtils.dimenPixelSize(this, R.dimen.dp_16),
      0
    )
    showControlsDelayed(0)
  }

  private fun showControlsDelayed(delayMs: Long) {
    // Cancels a pending hide and shows the controls after the given delay.
    mControlsVisible = true
    handler.removeCallbacks(hideRunnable)
    handler.postDelayed(showRunnable, delayMs)
  }

  override fun onProgress(progress: Long) {
    // Hides the controls now and once more after the given delay.
    controlView?.visibility = GONE
    mControlsVisible = false
    handler.removeCallbacks(showRunnable)
    // The value is used as a delay in milliseconds; hideControls passes 0.
    handler.postDelayed(hideRunnable, progress)
  }

  override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
    // Only ACTION_DOWN closes the window, and returning true consumes the event.
    if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
      removeFromWindow()
      return true
    }
    return super.dispatchKeyEvent(event)
  }

  /** The pictures to page through and the one shown first */
  fun setPreviewData(uris: List<Uri>, index: Int) {
    // Pictures are set first so that setCurrentItem, which clamps the index to the item count, has
    // items to move to.
    adapter?.setPictures(uris)
    viewPager?.setCurrentItem(index, false)
    // Counted from uris.size, so index 0 of 4 reads "1/4".
    pageNumberView?.text = "${index + 1}/${uris.size}"
  }

  /** Adds the preview as an overlay window, once */
  fun show() {
    // WindowManager rejects adding a view that is already added, so repeated calls do nothing.
    if (!isAttachedToWindow) {
      windowManager.addView(this, windowLayoutParams)
    }
  }

  fun removeFromWindow() {
    // Several paths call this, and after the first one it does nothing.
    if (isAttachedToWindow) {
      windowManager.removeView(this)
    }
  }

  fun hideControls() {
    onProgress(0)
  }

  fun showControls() {
    showControlsDelayed(0)
  }

  companion object {
    /**
     * TYPE_APPLICATION_OVERLAY needs the overlay permission. A 2400 px screen gives a 1200 px
     * window anchored to the bottom.
     */
    private fun createLayoutParams(context: Context): WindowManager.LayoutParams {
      val layoutParams = WindowManager.LayoutParams()
      layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
      layoutParams.format = PixelFormat.TRANSLUCENT
      layoutParams.gravity = Gravity.BOTTOM
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
      layoutParams.height = ScreenUtils.getScreenHeight(context) / 2
      layoutParams.flags =
        //添加FLAG_NOT_TOUCH_MODAL不阻塞事件传递到后面的窗口
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            // With no FLAG_NOT_FOCUSABLE the window can take key focus, which dispatchKeyEvent
            // relies on; FLAG_WATCH_OUTSIDE_TOUCH reports touches outside it as ACTION_OUTSIDE.
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
      layoutParams.title = ""
      layoutParams.windowAnimations = CommonR.style.PreviewPictureAnimStyle
      return layoutParams
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Any event the watcher reports closes the preview.
    keyEventWatcher.register {
      removeFromWindow()
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    keyEventWatcher.unregister()
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    // Returns true so every touch that reaches the frame is consumed inside the window; touches
    // outside its bounds still go behind because of FLAG_NOT_TOUCH_MODAL.
    super.onTouchEvent(event)
    return true
  }

  override fun toggle() {
    if (mControlsVisible) {
      hideControls()
    } else {
      showControls()
    }
  }
}
