/*
 * Shows the same paged picture preview as a full-screen activity, reading the URIs and start
 * position from the launching intent. Showing the controls also restores the system bars at once.
 * Hiding takes the controls away at once and hides the bars after a delay, in immersive-sticky
 * mode outside multi-window. isInterruptJumpFloatWindow marks exits through back. When the
 * activity stops, SubtitleViewManager.delayInitManager runs only when the keyguard is not locked
 * and the flag is not set. onResume cancels that delayed initialisation.
 */
package com.coloros.accessibilityassistant.subtitle.preview

import android.app.KeyguardManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.coloros.accessibilityassistant.base.BaseActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.view.custom.ScaleImageView
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DisplayUtils

class PicturePreviewActivity : BaseActivity<BaseViewModel>(), PlaybackListener {
  companion object {
    const val TAG = "PreviewerActivity"
  }

  private var viewPager: ViewPager2? = null
  private var adapter: PicturePreviewAdapter? = null
  private var pageNumberView: TextView? = null
  private var controlView: View? = null
    private var rootView: View? = null
  private var mControlsVisible = false
  /**
   * Set by the back button and by onBackPressed; onStop reads it and clears it.
   */
  private var isInterruptJumpFloatWindow = false

  private val handler = Handler(Looper.getMainLooper())
  /**
   * Leaves the controls alone, since onProgress has already hidden them. In multi-window only the
   * layout flag is set and the bars stay; otherwise both bars hide, and a swipe shows them only
   * briefly.
   */
  private val hideRunnable: Runnable = Runnable {
    if (isInMultiWindowMode) {
      viewPager?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    } else {
      viewPager?.systemUiVisibility = (
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              or View.SYSTEM_UI_FLAG_FULLSCREEN
              or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
  }
  private val showRunnable: Runnable = Runnable {
    controlView?.visibility = View.VISIBLE
  }

  private fun setUpViews() {
    // Flags the exit so that onStop skips delayInitManager, then also removes the task from
    // recents.
    requireViewById<View>(R.id.back).setOnClickListener {
      isInterruptJumpFloatWindow = true
      finishAndRemoveTask()
    }
    viewPager = findViewById(R.id.viewpager)
    pageNumberView = findViewById(R.id.picNum)
    controlView = findViewById(R.id.control)
      rootView = findViewById(R.id.root_view)
    adapter = PicturePreviewAdapter(this)
    viewPager?.adapter = adapter
    viewPager?.registerOnPageChangeCallback(object :
      ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        viewPager?.postDelayed({
          val child = viewPager?.run {
            (getChildAt(0) as? RecyclerView)?.layoutManager?.findViewByPosition(currentItem)
              ?.findViewById<View>(R.id.img)
          }
          if (child != null && child is ScaleImageView) {
            child.resetScale()
            child.requestLayout()
            child.invalidate()
          }
        }, 0)

        // The same label rule as showPictures: a single picture has no number.
        pageNumberView.let {
          val count = adapter?.itemCount ?: 0
          // One picture gives an empty label; position 1 of 3 gives "2/3".
          it?.text = if (count == 1) "" else "${position + 1}/$count"
        }
      }

      override fun onPageScrollStateChanged(state: Int) {
      }
    })
    mControlsVisible = true

      // The padding goes on the control view rather than the root, so the pictures extend under
      // the status bar while the controls sit below it.
      controlView?.setPadding(
          0,
          DisplayUtils.getStatusBarHeight(this),
          0,
          0
      )

    showControlsDelayed(0)
  }

  private fun showControlsDelayed(delayMs: Long) {
    // Cancels a pending hide and shows the controls after the given delay.
      viewPager?.let {
          // Replacing the flags with only LAYOUT_FULLSCREEN clears the hide flags, so the bars
          // come back at once, not after the delay.
          it.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      }

    mControlsVisible = true
    handler.removeCallbacks(hideRunnable)
    handler.postDelayed(showRunnable, delayMs)
  }

  override fun onProgress(progress: Long) {
    // Hides the controls now and the system bars after the given delay.
    controlView?.visibility = View.GONE
    mControlsVisible = false
    handler.removeCallbacks(showRunnable)
    // The value is a delay in milliseconds; hideControls passes 0.
    handler.postDelayed(hideRunnable, progress)
  }

  override fun applyDefaultWindowStyle(): Boolean = false

  fun hideControls() {
    onProgress(0)
  }

  fun showControls() {
    showControlsDelayed(0)
  }

    fun showPictures(list: List<Uri>?, position: Int) {
        // A null list leaves the pager and label unchanged.
        list?.let {
            adapter?.setPictures(it)
            viewPager?.setCurrentItem(position, false)
            pageNumberView.let { tv ->
                tv?.text = if (list.size == 1) "" else "${position + 1}/${it.size}"
            }
        }
    }

  override fun onBackPressed() {
    AppLog.debug(TAG, "onBackPressed:")
    isInterruptJumpFloatWindow = true
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

        // Lets the window extend under the system bars, which are made fully transparent.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        window?.statusBarColor = Color.parseColor("#00000000")
        window?.navigationBarColor = Color.parseColor("#00000000")
        var flag = window.decorView.systemUiVisibility
        // Clearing LIGHT_STATUS_BAR gives the status bar light icons over the black preview.
        flag = flag and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        window.decorView.systemUiVisibility = flag

    setUpViews()

    // With no "uris" extra nothing is shown; a missing "pos" starts at 0.
    showPictures(intent.getParcelableArrayListExtra<Uri>("uris"), intent.getIntExtra("pos", 0))
  }

  override fun getLayoutId(): Int = R.layout.dialog_viewpager

  override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
  override fun onDestroy() {
    // Removes pending show and hide work so that no runnable touches views after destruction.
    handler.removeCallbacks(showRunnable)
    handler.removeCallbacks(hideRunnable)
    handler.removeCallbacksAndMessages(null)
    adapter = null
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    SubtitleViewManager.instance.cancelDelayInit()
    AppLog.debug("PicPreviewActivity", "onResume:")
  }

  override fun onStop() {
    super.onStop()
    val keyguardManager=applicationContext.getSystemService(KEYGUARD_SERVICE) as KeyguardManager
    val isLocked=keyguardManager.inKeyguardRestrictedInputMode()
    AppLog.debug("PicPreviewActivity", "onStop:mIsInterruptJumpFloatWindow$isInterruptJumpFloatWindow")
    // Locked screen or back exit: it only resets the flag, so the next stop is judged on its own.
    // Any other stop, such as leaving for another app, starts delayInitManager.
    if (isLocked || isInterruptJumpFloatWindow){
      isInterruptJumpFloatWindow=false
    }else{
      SubtitleViewManager.instance.delayInitManager()
    }

  }

  override fun toggle() {
    // Flips on the last requested state, not on the current visibility of the view.
    if (mControlsVisible) {
      hideControls()
    } else {
      showControls()
    }
  }
}
