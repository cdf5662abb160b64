/*
 * Positions a second child view after the last line of a text child inside a two-child
 * FrameLayout. On each measure pass it finds the text child and the other child, measures both,
 * and reads the text's line layout. It then sets the follower's margins so the follower sits at
 * the end of a single line, in the leftover space of the last line, or below the text. The margins
 * are written before FrameLayout's own measuring runs, so that pass and the later layout use them.
 * RTL is judged from the default locale and moves the offset into the right margin.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLogger
import java.util.Locale
import kotlin.math.max

/**
 * 由【原有的TextView】和【跟随的View】组成的布局。
 * 先测量原有的TextView，然后 FollowTextViewLayout 根据测量结果决定跟随的View的位置：
 * 单行文本时，如果 tv.measuredWidth + followTv.measuredWidth <= textViewMaxWidth，跟随的View 与文本显示在同一行；
 * 多行文本时，如果最后一行剩余的宽度 >= followTv.measuredWidth，跟随的View 显示在最后一行的末尾；
 * 否则，跟随的View 向下换行。
 * followTv：跟随的View
 * 注意: tv: 始终是原有的TextView
 */
class FollowTextViewLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Cached after the first successful lookup. It stays null if the text child is a TextView but
     * not a MeasureTextView, and then positioning is skipped.
     */
    private var textView: MeasureTextView? = null
    // 跟随的View
    private var followView: View? = null

    // 原来的 TextView 的最大宽度（textViewMaxWidth 属性）
    private var textViewMinWidth = 0

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TransFollowTextViewLayout)
        // Adding 0.5 before truncating rounds to the nearest pixel, so 259.6 becomes 260. The
        // dimen resource is the fallback when the attribute is absent.
        textViewMinWidth =
            (a.getDimension(R.styleable.TransFollowTextViewLayout_textViewMaxWidth,
                context.resources.getDimension(R.dimen.dialogue_from_item_max_width)
            ) + 0.5f).toInt()
        a.recycle()
    }

    /**
     * Runs its lookup only while textView is null, so it repeats on each measure until a
     * MeasureTextView is found. Whichever child is not the text becomes followView.
     */
    private fun findChildViews() {
        // TextView 可以是第一个或第二个子 View，另一个子 View 即为 followView。
        if (textView == null) {
            // 先处理 FollowTextViewLayout 首位是TextView的场景。
            if (getChildAt(0) is TextView) {
                // 原来的 TextView 占据 FollowTextViewLayout 的首位
                val tv = getChildAt(0) as? MeasureTextView
                textView = tv

                // Only logs on a mismatch with a positive maxWidth. The stored width is still used
                // for the single-line check.
                if (tv != null && textViewMinWidth != tv.maxWidth && tv.maxWidth > 0) {
                    AppLogger.f(
                        TAG,
                        "The textViewMinWidth of $TAG must be same as minWidth of TextView! mTextViewMinWidth = $textViewMinWidth, tv.maxWidth = ${tv.maxWidth}"
                    )
                }

                followView = getChildAt(1)
            } else if (getChildAt(1) is TextView) {
                // 原来的 TextView 占据 FollowTextViewLayout 的第2个位置
                val tv = getChildAt(1) as? MeasureTextView
                textView = tv
                if (tv != null && textViewMinWidth != tv.maxWidth && tv.maxWidth > 0) {
                    AppLogger.f(
                        TAG,
                        "The textViewMinWidth of $TAG must be same as minWidth of TextView! mTextViewMinWidth = $textViewMinWidth, tv.maxWidth = ${tv.maxWidth}"
                    )
                }
                followView = getChildAt(0)
            }
        }
    }

    private fun isRtlLayout(): Boolean {
        val result = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        return result == View.LAYOUT_DIRECTION_RTL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Exactly two children are required because the lookup only inspects indexes 0 and 1.
        if (childCount != 2) throw Exception("$TAG first child view not a TextView")

        // 找到对应的子view
        findChildViews()
        val tv = textView
        // textView 是原始TextView.获取TextView Layout
        if (tv != null) {
            // The text must be measured first, because the line layout read below comes from this
            // measurement.
            measureChild(tv, widthMeasureSpec, heightMeasureSpec)
            // 当前要动态调整位置的子VIEW
            val followTv = this.followView!!
            measureChild(followTv, widthMeasureSpec, heightMeasureSpec)
            // 设置跟随的View相对于父节点的偏移量
            val layoutParams = followTv.layoutParams as LayoutParams
            val tvLineCount = tv.layout.lineCount
            // Width and top of the last line. lineMaxWidth becomes the follower's horizontal
            // offset when it stays on that line.
            val lineMaxWidth = tv.layout.getLineWidth(tvLineCount - 1)
            val lineTop = tv.layout.getLineTop(tvLineCount - 1)

            val lineHeight = tv.textSize + tv.lastBaselineToBottomHeight
            // Centers the follower against one line. For example, textSize 40 plus 10 below the
            // baseline gives 50, so a 30px follower gets (50-30)/2 = 10. A taller follower gets 0.
            val marginTop = max(0f, lineHeight- followView!!.measuredHeight)/2

            // 单行文本，且文本与 followView 的总宽度不超过最大宽度
            val isSingleLine = if (tvLineCount == 1) {
                (tv.measuredWidth+followView!!.measuredWidth) <= textViewMinWidth
            } else {
                false
            }
            // 当文本的 行数 > 1 , 且最后一行剩余的宽度 >= followView的宽度
            val isMultiLine = if (tvLineCount > 1) {
                (tv.measuredWidth - lineMaxWidth >= followView!!.measuredWidth)
            } else {
                false
            }
            // For example, one line whose text is 200 wide plus a 40-wide follower makes 240,
            // which fits a 260 limit, so the follower stays on the line. With three lines, a text
            // 260 wide whose last line is 180 leaves 80, which is enough for a 40-wide follower.
            if (isSingleLine || isMultiLine) {
                if (isRtlLayout()) {
                    AppLogger.d(TAG, "onMeasureEx(),isRtl=true,isSingleLine:$isSingleLine isMultiLine:$isMultiLine")
                    // In RTL the offset goes into the right margin, placing the follower to the
                    // left of the last line's text.
                    layoutParams.setMargins(0, (lineTop + marginTop).toInt(), lineMaxWidth.toInt(), 0)
                } else {
                    AppLogger.d(TAG, "onMeasureEx(),isRtl=false,isSingleLine:$isSingleLine isMultiLine:$isMultiLine")
                    layoutParams.setMargins(lineMaxWidth.toInt(), (lineTop + marginTop).toInt(), 0, 0)
                }
            } else {
                AppLogger.d(TAG, "onMeasureEx(),isChangeLine")
                // The follower drops below the text with no horizontal offset. Its top is the last
                // line's top plus lineSpacingMultiplier, textSize and lastBaselineToBottomHeight.
                layoutParams.setMargins(
                    0,
                    ((lineTop + tv.lineSpacingMultiplier + tv.textSize + tv.lastBaselineToBottomHeight)).toInt(),
                    0,
                    0
                )
            }

        }
        // Runs after the margins are set, so FrameLayout measures the follower with its new
        // margins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        private const val TAG = "FollowTextViewLayout"
    }

}
