/*
 * Lays out a single row of image thumbnails that fits a given width, loads each URI with Glide,
 * and marks the last visible tile with an overflow count. Callers set the URIs and the listener,
 * then call layoutItems. layoutItems counts how many tiles fit and rebinds existing child views
 * before it inflates new ones. Subclasses can change the tile corner radius and the estimated tile
 * width used for fitting.
 */
package app.subtitle

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.utils.DisplayUtils
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.garberex.appcompat.cardview.COUICardView

open class SplitImageGroup(
  private val context: Context,
  private val container: ViewGroup,
  private val availableWidth: Int,
  private var showCounter: Boolean = false
) {
  interface OnImageClickListener {
    fun onImageClick(imageUri: Uri)
  }

  private var listener: OnImageClickListener? = null
  private var itemWidth: Int = 0
  private var visibleCount = 0
  private val imageUris = mutableListOf<Uri>()
  private var totalCount = 0

  fun setListener(listener: OnImageClickListener?) {
    this.listener = listener
  }

  fun setImageUris(uris: List<Uri>?) {
    imageUris.clear()
    uris?.let { imageUris.addAll(it) }
  }

  fun setItemWidth(width: Int) {
    itemWidth = width
  }

  /**
   * Fitting uses getEstimatedItemWidth for every tile and allows dp_8 beyond availableWidth.
   * Example: with a fit width of 200 px and 64 px tiles, 192 fits and 256 does not, so
   * visibleCount is 3.
   */
  fun layoutItems() {
    val width: Int = availableWidth + ResourceUtils.getDimensionPixelSize(R.dimen.dp_8)
    totalCount = imageUris.size
    visibleCount = 0
    var currentWidth = 0

    // 计算可从区域应内最多显示几个view
    for (i in 0 until totalCount) {
      val itemWidth = getEstimatedItemWidth()
      currentWidth += itemWidth
      if (currentWidth <= width) {
        visibleCount = i + 1
      } else {
        break
      }
    }
    // 重复利用container中的view进行绑定

    val viewCount: Int = container.childCount
    // 先隐藏所有的view
    for (i in 0 until viewCount) {
      container.getChildAt(i).visibility = View.GONE
    }
    // bindImageView never returns null, so a new view is inflated and added only when i is past
    // the existing children.
    for (i in 0 until visibleCount) {
      var imageItemView: View? = null
      // 尝试用已有view绑定
      if (i <= viewCount - 1) {
        imageItemView = bindImageView(container.getChildAt(i), i)
      }
      // 如果没有已有view，则创建新的绑定
      if (imageItemView == null) {
        imageItemView = bindImageView(null, i)
        container.addView(imageItemView)
      }
      imageItemView.visibility = View.VISIBLE
    }
  }

  private fun bindImageView(it: View?, position: Int): View {
    val imageItemView: View =
      it ?: LayoutInflater.from(context).inflate(R.layout.item_subtitle_split_image, null)
    val image: ImageView = imageItemView.requireViewById(R.id.image)
    val picNum: TextView = imageItemView.requireViewById(R.id.picNum)
    val item: COUICardView = imageItemView.requireViewById(R.id.imageCardView)
    item.radius = getCornerRadius()

    // Clearing first cancels any earlier request on a reused view, so an older load cannot land in
    // it after the new one.
    Glide.with(context).clear(image)
    image.setImageDrawable(null)

    Glide.with(context.applicationContext)
      .load(imageUris[position])
      .skipMemoryCache(false)
      .dontAnimate()
      .override(360, 180)
      .into(image)
    image.setOnClickListener {
      listener?.onImageClick(imageUris[position])
    }
    picNum.visibility = View.GONE

    // Example: 5 URIs with 3 visible gives leftCount 2, which shows as "+3" on the third tile.
    if (position == visibleCount - 1) {
      val leftCount: Int = (totalCount - visibleCount)
      if (leftCount > 0) {
        picNum.text = "+${leftCount + 1}"
        picNum.visibility = View.VISIBLE
      }
    }

    return imageItemView
  }

  open fun getCornerRadius(): Float {
    return context.resources.getDimension(R.dimen.dp_4)
  }

  open fun getEstimatedItemWidth(): Int {
    return DisplayUtils.dp2px(context, 64f)
  }

  companion object
}
