/*
 * Shows a full-size loading overlay with a tip text inside a host FrameLayout. The overlay is
 * inflated once and starts hidden. attachTo adds it to the host, and after that showWithTips and
 * hide only switch its visibility.
 */
package app.loading

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.coloros.accessibilityassistant.aikit.runtimeinterface.R
import com.garberex.appcompat.progressbar.COUICompProgressIndicator

/**
 *
 * Description: 封装的loading
 */
class LoadingView(private val context: Context) {
  /**
   * Inflated without a parent, so it gets its layout params only when attachTo adds it with
   * MATCH_PARENT in both directions.
   */
  private val containerView: View =
      LayoutInflater.from(context).inflate(R.layout.runtime_interface_loading_layout, null)
          .apply {
            visibility = View.GONE
          }
  private val indicator: COUICompProgressIndicator = containerView.requireViewById(R.id.loading_indicator)

  /**
   * Call this once: a second call throws, because the view already has a parent.
   */
  fun attachTo(parentContainerView: FrameLayout) {
    parentContainerView.addView(containerView, ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
  }

  private fun setContainerVisible(visible: Boolean) {
    containerView.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun showWithTips(textIds: Int) {
    indicator.setLoadingTips(textIds)
    setContainerVisible(true)
  }

  fun hide() {
    setContainerVisible(false)
  }

  companion object
}
