/*
 * Places the second child of a two-child frame right after the end of a MeasureTextView's last
 * line, or below the text when it does not fit there. Each measure pass first measures both
 * children and reads the text layout's last-line width and top. It then sets the follow view's
 * margins accordingly and lets FrameLayout measure again with them. In RTL locales, the horizontal
 * gap goes on the right margin instead of the left.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DimenUtils
import java.util.Locale

class SubtitleFollowTextViewLayout : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    private var textViewMaxWidth: Int = 0
    private var textView: MeasureTextView? = null
    private var followView: View? = null

    private fun findChildViews() {
        if (textView == null) {
            // Whichever of the first two children is a TextView becomes the text child. If it is
            // not a MeasureTextView, textView stays null and the search repeats on the next
            // measure.
            if (getChildAt(0) is TextView) {
                textView = getChildAt(0) as? MeasureTextView
                followView = getChildAt(1)
            } else if (getChildAt(1) is TextView) {
                textView = getChildAt(1) as? MeasureTextView
                followView = getChildAt(0)
            }
        }
    }

    private fun isRtlLayout(): Boolean {
        val locale = Locale.getDefault()
        val directionality = TextUtils.getLayoutDirectionFromLocale(locale)
        return directionality == View.LAYOUT_DIRECTION_RTL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount != 2) {
            throw IllegalStateException("FollowTextViewLayout first child view not a TextView")
        }

        // The width cap is taken from the first measure spec only, so later width changes do not
        // update it.
        if (textViewMaxWidth == 0) {
            textViewMaxWidth = MeasureSpec.getSize(widthMeasureSpec)
            AppLog.info(TAG, "onMeasureEx(),mTextViewMaxWidth:$textViewMaxWidth")
        }

        findChildViews()
        if (textView != null) {
            // A gone or invisible follow view skips the margin placement, so margins from an
            // earlier pass stay as they were.
            if (followView?.visibility == View.GONE) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                return
            }
            if (followView?.visibility == View.INVISIBLE) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                return
            }
            // Both children must be measured first so that the text layout and both measured sizes
            // are available below.
            measureChild(textView, widthMeasureSpec, heightMeasureSpec)
            measureChild(followView, widthMeasureSpec, heightMeasureSpec)
            val followParams = followView!!.layoutParams as FrameLayout.LayoutParams
            val lineCount = textView!!.layout.lineCount
            val singleLineLastLineWidth = textView!!.layout.getLineWidth(lineCount - 1)
            val lineTop = textView!!.layout.getLineTop(lineCount - 1)
            val mTextViewMinLineHeight =
                textView!!.lastBaselineToBottomHeight + textView!!.textSize
            // This centres the follow view vertically within the last line. For example, textSize
            // 42 plus lastBaselineToBottomHeight 12 gives 54; with a 30px follow view, the offset
            // is 12, and it is 0 when the follow view is taller.
            val offset = (mTextViewMinLineHeight - followView!!.measuredHeight).coerceAtLeast(0f) / 2
            val isSingleLine =
                lineCount == 1 && textView!!.measuredWidth + followView!!.measuredWidth <= textViewMaxWidth
            val isMultiLine =
                lineCount > 1 && textView!!.measuredWidth - singleLineLastLineWidth >= followView!!.measuredWidth

            if (!isSingleLine && !isMultiLine) {
                val extraHeight = textView!!.lastBaselineToBottomHeight
                followParams.setMargins(
                    0,
                    (lineTop + textView!!.lineSpacingMultiplier + textView!!.textSize + extraHeight + DimenUtils.dimenPixelSize(this, R.dimen.dp_4)).toInt(),
                    0,
                    0
                )
            }else {
                // RTL is decided from the default locale, not from this view's layout direction.
                if (isRtlLayout()) {
                    followParams.setMargins(0, (lineTop + offset).toInt(), singleLineLastLineWidth.toInt(), 0)
                } else {
                    followParams.setMargins(singleLineLastLineWidth.toInt(), (lineTop + offset).toInt(), 0, 0)
                }
            }

        }

        // The second measure applies the margins just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        private const val TAG = "FollowTextViewLayout"
    }
}
