/*
 * Renders the rows of one speech segment as a stack of subtitle views, each with original text,
 * optional translated text, pin flags and wave animations. setData stores the segment and flags,
 * and setTextSize stores the size. refreshViews applies them: it hides every child, then rebinds
 * one child per row, reusing children before it inflates new ones. The last row animates its text
 * as it grows and tracks progress in the segment's startIndex and endIndex. Other rows show static
 * text that fades once from primary to secondary color.
 */
package app.subtitle

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.coloros.accessibilityassistant.repository.RoleSplitResult
import com.coloros.accessibilityassistant.repository.SpeechSegment
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.SubtitleStyle
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleServiceProxy
import com.coloros.accessibilityassistant.subtitle.ISubtitleUiStatusListener
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.subtitle.view.custom.ColorLineBackgroundSpan
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.widget.MeasureTextView

class SplitRoleItemViewGroup(
  private val context: Context,
  private val container: ViewGroup,
  private var isDarkMode: Boolean,
  private var holder: RecyclerView.ViewHolder,
  private var isAnimating: Boolean
) {
  /**
   * Holds at most one segment, and only that segment's rows are bound.
   */
  private val items: MutableList<SpeechSegment> = mutableListOf()
  private var isTranslationEnabled: Boolean = false
  private var isRawHidden: Boolean = false
  private var textSize: Int = SubtitleStyle.instance.fontSize
  /**
   * Both text colors are resolved once, from isDarkMode, at construction.
   */
  private var primaryTextColor: Int = context.resources.getColor(
    if (isDarkMode) com.support.appcompat.R.color.coui_primary_text_color_dark
    else com.support.appcompat.R.color.coui_primary_text_color, null
  )
  private var secondaryTextColor: Int = context.resources.getColor(
    if (isDarkMode) com.support.appcompat.R.color.coui_color_secondary_neutral_dark
    else com.support.appcompat.R.color.coui_color_secondary_neutral, null
  )

  /**
   * With no segment, item is 0 and every child is just hidden.
   */
  fun refreshViews() {
    val item = if (items.isEmpty()) 0 else items[0].rows.size
    val viewCount: Int = container.childCount
    // 先隐藏所有的view
    for (i in 0 until viewCount) {
      container.getChildAt(i).visibility = View.GONE
    }
    for (i in 0 until item) {
      var imageItemView: View? = null
      // 尝试用已有view绑定
      if (i <= viewCount - 1) {
        imageItemView = bindSubRole(container.getChildAt(i), i)
      }
      // 如果没有已有view，则创建新的绑定
      if (imageItemView == null) {
        imageItemView = bindSubRole(null, i)
        container.addView(imageItemView)
      }
      imageItemView.visibility = View.VISIBLE
    }
  }

  private fun bindSubRole(it: View?, position: Int): View {
    val view: View =
      it ?: LayoutInflater.from(context).inflate(R.layout.item_subtitle_sub_role, container, false)


    val tvTrans = view.requireViewById<MeasureTextView>(R.id.tvVoiceText)
    val tvOrigin = view.requireViewById<MeasureTextView>(R.id.tvRawVoiceText)
    val vTransPinFlag = view.requireViewById<View>(R.id.pinflag)
    val vOriginPinFlag = view.requireViewById<View>(R.id.rawPinflag)

    val lavTransWaves = view.requireViewById<LottieAnimationView>(R.id.panel_trans_lav)
    val lavOriginWaves = view.requireViewById<LottieAnimationView>(R.id.raw_panel_lav)

    val vTransLayout = view.requireViewById<View>(R.id.trans_content_layout)
    val vOriginLayout = view.requireViewById<View>(R.id.raw_content_layout)

    val data: SpeechSegment? = items.getOrNull(0)
    val curItem: RoleSplitResult? = data?.rows?.getOrNull(position)
    // True only for the segment's last row; only that row can get the typing animation and the
    // wave views.
    val end: Boolean = (data?.rows?.size ?: 0) - 1 == position
    val isShowPanelLav: Boolean = !isRawHidden && isTranslationEnabled && end
    val twoLanguageEnabled: Boolean = SubtitlePrefDb.isTwoLanguageSupported()
    val remoteViewDataListener: ISubtitleUiStatusListener? =
      GlobalSubtitleServiceProxy.instance.getUiStatusListener()
    val isSingleMode: Boolean = !(remoteViewDataListener?.isDualMode() ?: false)
    // Both texts are shown only when two-language is supported, the UI listener is absent or not
    // in dual mode, and the segment's enabled flag is false. Otherwise only the origin view is
    // filled, and it gets the translated content.
    if (twoLanguageEnabled && isSingleMode && data?.enabled == false) {
      bindText(data, curItem, vOriginPinFlag, tvOrigin, end, false)
      bindText(data, curItem, vTransPinFlag, tvTrans, end, true)

      // trim makes whitespace-only text count as empty, such as the four-space prefix of a
      // completed segment with no text. The layout then stays hidden unless the waves are showing.
      if (tvTrans.text.trim().isEmpty() && !isShowPanelLav) {
        vTransLayout.visibility = View.GONE
      } else {
        vTransLayout.visibility = View.VISIBLE
      }
    } else {
      bindText(data, curItem, vOriginPinFlag, tvOrigin, end, true)
      vTransLayout.visibility = View.GONE
    }
    if (isShowPanelLav) {
      lavTransWaves.visibility = View.VISIBLE
      lavOriginWaves.visibility = View.VISIBLE
      lavTransWaves.resumeAnimation()
      lavOriginWaves.resumeAnimation()
    } else {
      lavTransWaves.visibility = View.GONE
      lavOriginWaves.visibility = View.GONE
      lavTransWaves.pauseAnimation()
      lavOriginWaves.pauseAnimation()
    }
    if (tvOrigin.text.trim().isEmpty() && !isShowPanelLav) {
      vOriginLayout.visibility = View.GONE
    } else {
      vOriginLayout.visibility = View.VISIBLE
    }
    return view
  }

  /**
   * Builds the text for one view and chooses between the typing animation and static display. It
   * also writes the segment's startIndex, endIndex and selected fields, so the order of calls on a
   * segment matters.
   */
  private fun bindText(
    data: SpeechSegment?,
    curItem: RoleSplitResult?,
    vTransPinFlag: View,
    tvTrans: MeasureTextView?,
    end: Boolean,
    isTrans: Boolean
  ) {
    val spannableStringBuilder = SpannableStringBuilder()
    val text = (if (isTrans) curItem?.content else curItem?.orginContent) ?: ""
    // A completed segment gets four leading spaces covered by a ColorLineBackgroundSpan, and its
    // pin flag is shown.
    if (data?.completed ?: false) {
      val colorLineBackgroundSpan =
        ColorLineBackgroundSpan(
          context.resources.getColor(
            if (isDarkMode) R.color.pin_flag_text_bg_dark else R.color.pin_flag_text_bg, null
          )
        )
      val start: Int = spannableStringBuilder.length
      spannableStringBuilder.append("    $text")
      spannableStringBuilder.setSpan(colorLineBackgroundSpan, start, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
      vTransPinFlag.visibility = View.VISIBLE
    } else {
      vTransPinFlag.visibility = View.GONE
      spannableStringBuilder.append(text)
    }
    tvTrans?.let { tvTranslate ->
      tvTranslate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize.toFloat())
      // Only the last row with translation enabled animates; every other case takes the static
      // branch.
      if (isTranslationEnabled && end) {
        tvTranslate.setPadding(0, 0, 0, 0)
        tvTranslate.setTextColor(primaryTextColor)
        tvTranslate.setStableColor(primaryTextColor)

        val target: String =
          if (isTrans) GlobalRecordManager.currentToLanguage
          else GlobalRecordManager.currentFromLanguage

        if (isSpecialLanguage(target)) {
          tvTranslate.setDuration(1500L)
        } else {
          tvTranslate.setDuration(3000L)
        }
        // The animation starts at the stored index, and the stored index then becomes the new
        // length, so a rebind types only the new tail. Example: stored 10 with new text of length
        // 25 animates from 10 and stores 25. Translation uses startIndex and origin uses endIndex.
        if (isTrans) {
          tvTranslate.animateText(spannableStringBuilder, data?.startIndex ?: 0)
          data?.startIndex = spannableStringBuilder.length
        } else {
          tvTranslate.animateText(spannableStringBuilder, data?.endIndex ?: 0)
          data?.endIndex = spannableStringBuilder.length
        }
      } else {
        tvTranslate.setText(spannableStringBuilder)
        // A segment not yet selected fades from primary to secondary over 200 ms. The holder is
        // kept out of recycling until the fade ends, so its view is not rebound while the fade
        // runs.
        if (data?.selected == false) {
          holder.setIsRecyclable(false)
          val dink = ObjectAnimator.ofArgb(
            tvTranslate,
            "textColor",
            primaryTextColor,
            secondaryTextColor
          )
          dink.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {
            }

            override fun onAnimationEnd(p0: Animator) {
              holder.setIsRecyclable(true)
            }

            override fun onAnimationRepeat(p0: Animator) {
            }

            override fun onAnimationCancel(p0: Animator) {
            }
          })
          dink.setDuration(200L)
          dink.start()
        } else {
          holder.setIsRecyclable(true)
          tvTranslate.setTextColor(secondaryTextColor)
        }
        // Because selected becomes true after the first static bind, later static binds of the
        // same segment set the secondary color directly with no fade. This includes other rows in
        // the same pass.
        data?.selected = true
      }
      val text: CharSequence? = tvTranslate.text
      // Empty text hides the view. A completed segment always has at least the four spaces, so its
      // view stays visible.
      if (text.isNullOrEmpty()) {
        tvTranslate.visibility = View.GONE
      } else {
        tvTranslate.visibility = View.VISIBLE
      }
    }
  }

  /**
   * Substring test on the comma-joined list, so zh, zh-TW, ko and ja match and get the 1500 ms
   * duration instead of 3000 ms.
   */
  private fun isSpecialLanguage(lang: String): Boolean {
    return "zh,zh-TW,ko,ja".contains(lang)
  }

  /**
   * Replaces the stored segment and flags; nothing is redrawn until refreshViews. A null segment
   * is logged and leaves the list empty.
   */
  fun setData(
    item: SpeechSegment?,
    isTranslationEnabled: Boolean,
    isRawHidden: Boolean
  ) {
    this.isTranslationEnabled = isTranslationEnabled
    this.isRawHidden = isRawHidden
    items.clear()
    if (item != null) {
      items.add(item)
    } else {
      AppLog.info("SplitRoleItemViewGroupAdapter", "setData: data is null")
    }
  }

  /**
   * Applied in dip units on the next refreshViews.
   */
  fun setTextSize(textSize: Int) {
    this.textSize = textSize
  }

  companion object
}
