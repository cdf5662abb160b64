/*
 * Positions a follow view after the last line of a TransMeasureTextView inside a two-child frame,
 * or below the text when it does not fit. The width limit comes from the textViewMaxWidth styled
 * attribute and falls back to a dimension resource. The measure flow matches the subtitle variant
 * with some differences. Here a wrong child count is logged and measured normally rather than
 * thrown. Only the text child is measured before the follow view's margins are set, visibility is
 * not checked, and no extra gap is added when wrapping.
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
import java.util.Locale

class TransFollowTextViewLayout : FrameLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.TransFollowTextViewLayout)
        textViewMinWidth =
            (typedArray.getDimension(
                R.styleable.TransFollowTextViewLayout_textViewMaxWidth,
                context.resources.getDimension(R.dimen.dialogue_from_item_max_width)
            ) + 0.5f).toInt()
        typedArray.recycle()
    }

    private var textViewMinWidth: Int = 0
    private var textView: TransMeasureTextView? = null
    private var followView: View? = null

    private fun findChildViews() {
        if (textView == null) {
            if (getChildAt(0) is TextView) {
                textView = getChildAt(0) as? TransMeasureTextView
                if (textView != null) {
                    // A mismatch with the TextView's own positive maxWidth is only logged;
                    // textViewMinWidth is still used unchanged for the fit test.
                    if (textViewMinWidth != (textView?.maxWidth ?: 0) && (textView?.maxWidth
                            ?: 0) > 0
                    ) {
                        AppLog.info(
                            TAG,
                            "The textViewMinWidth of TransFollowTextViewLayout must be same as minWidth of TextView! " +
                                    "mTextViewMinWidth = $textViewMinWidth, tv.maxWidth = ${textView?.maxWidth ?: 0}"
                        )
                    }
                }
                followView = getChildAt(1)
            } else if (getChildAt(1) is TextView) {
                textView = getChildAt(1) as? TransMeasureTextView
                if (textView != null) {
                    if (textViewMinWidth != (textView?.maxWidth ?: 0) && (textView?.maxWidth
                            ?: 0) > 0
                    ) {
                        AppLog.info(
                            TAG,
                            "The textViewMinWidth of TransFollowTextViewLayout must be same as minWidth of TextView! " +
                                    "mTextViewMinWidth = $textViewMinWidth, tv.maxWidth = ${textView?.maxWidth ?: 0}"
                        )
                    }
                }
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
            // A layout without exactly two children falls back to plain FrameLayout measuring and
            // positions nothing.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            AppLog.info(
                TAG,
                "onMeasure: TransFollowTextViewLayout first child view not a TextView"
            )
            return
        }

        findChildViews()
        if (textView != null) {
            // Only the text child is measured here; followView's measured size is read as it
            // stands.
            measureChild(textView, widthMeasureSpec, heightMeasureSpec)
            val followParams = followView!!.layoutParams as FrameLayout.LayoutParams
            val lineCount = textView!!.layout.lineCount
            val singleLineLastLineWidth = textView!!.layout.getLineWidth(lineCount - 1)
            val lineTop = textView!!.layout.getLineTop(lineCount - 1)
            val mTextViewMinLineHeight =
                textView!!.lastBaselineToBottomHeight + textView!!.textSize
            val offset = (mTextViewMinLineHeight - followView!!.measuredHeight).coerceAtLeast(0f) / 2
            // One line fits when the text width plus the follow view's width is at most
            // textViewMinWidth. For example, 220 + 60 ≤ 300 fits.
            val isSingleLine =
                lineCount == 1 && textView!!.measuredWidth + followView!!.measuredWidth <= textViewMinWidth
            val isMultiLine =
                lineCount > 1 && textView!!.measuredWidth - singleLineLastLineWidth >= followView!!.measuredWidth

            if (!isSingleLine && !isMultiLine) {
                AppLog.debug(TAG, "onMeasureEx(),isChangeLine")
                val extraHeight = textView!!.lastBaselineToBottomHeight
                followParams.setMargins(
                    0,
                    (lineTop + textView!!.lineSpacingMultiplier + textView!!.textSize + extraHeight).toInt(),
                    0,
                    0
                )
            }else {
                // The direction comes from the default locale. The last line's width goes to the
                // right margin in RTL and to the left margin otherwise.
                if (isRtlLayout()) {
                    AppLog.debug(
                        TAG,
                        "onMeasureEx(),isRtl=true,isSingleLine:$isSingleLine isMultiLine:$isMultiLine"
                    )
                    followParams.setMargins(0, (lineTop + offset).toInt(), singleLineLastLineWidth.toInt(), 0)
                } else {
                    AppLog.debug(
                        TAG,
                        "onMeasureEx(),isRtl=false,isSingleLine:$isSingleLine isMultiLine:$isMultiLine"
                    )
                    followParams.setMargins(singleLineLastLineWidth.toInt(), (lineTop + offset).toInt(), 0, 0)
                }
            }

        }
        // FrameLayout measures once more with the updated follow-view margins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        private const val TAG = "TransFollowTextViewLayout"
    }
}
