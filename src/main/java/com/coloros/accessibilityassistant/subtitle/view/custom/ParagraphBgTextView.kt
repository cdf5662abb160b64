/*
 * A text view that paints a rounded box behind each laid-out line and then draws the text on top.
 * The first lineCount minus maxLines lines are painted with a transparent paint, and the rest get
 * the themed background, whose alpha setBgAlpha changes before asking for a redraw.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitleStyle
import com.coloros.accessibilityassistant.utils.DimenUtils
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.oplus.graphics.OplusCanvas

/**
 * 重写了[COUIAnimateTextView]以处理背景的显示逻辑
 */
class ParagraphBgTextView : COUIAnimateTextView {

    private companion object

    //初始化画笔
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)//文字背景色
    /**
     * Fully transparent with the default blend mode, so boxes drawn with it leave the canvas
     * unchanged.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)//文字隐藏的背景
    private val lineRect: RectF = RectF()

    //初始化参数
    private val padding2dp: Float = DimenUtils.dimenPixelSize(this, R.dimen.dp_2).toFloat()
    private val padding4dp: Float = DimenUtils.dimenPixelSize(this, R.dimen.dp_4).toFloat()
    private val cornerRadius: Float = DimenUtils.dimenPixelSize(this, R.dimen.dp_6).toFloat()
    /**
     * Subtracted from every line except the last, which pulls those boxes up so a gap remains
     * before the next line's box.
     */
    private val lineSpacingAdjust: Float = DimenUtils.dimenPixelSize(this, R.dimen.dp_8).toFloat()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        backgroundPaint.color = ResourceUtils.getColor(R.color.subtitle_bg_color_mater)//背景色初始化
        clearPaint.color = Color.TRANSPARENT//文字隐藏时背景色
    }

    override fun onDraw(canvas: Canvas) {
        val oplusCanvas = OplusCanvas(canvas)
        // Inside run, lineCount comes from the layout while maxLines comes from the view. With no
        // layout yet, only the text pass below runs.
        layout?.run {
            //textView最大行数
            val maxLines = maxLines
            //实际行数
            val lineCount: Int = lineCount
            for (index in 0 until lineCount) {
                lineRect.left = 0 * 1.0f
                lineRect.right = this@ParagraphBgTextView.width.toFloat()
                lineRect.top = getLineTop(index).toFloat()
                // Suppose 8dp is 24px and 4dp is 12px. A line spanning 0 to 100 gets a box bottom
                // of 88, leaving 12px before the next line's box at 100, while the last line's box
                // ends at 112.
                if (index < lineCount - 1) {
                    // 行间距修正：R.dimen.dp_8
                    lineRect.bottom =
                        getLineBottom(index) - lineSpacingAdjust + padding4dp
                } else {
                    // 最后一行，不进行修正
                    lineRect.bottom = getLineBottom(index).toFloat() + padding4dp
                }
                if (lineCount > maxLines && index < lineCount - maxLines) {
                    oplusCanvas.drawSmoothRoundRect(lineRect, cornerRadius, cornerRadius, clearPaint, 1.5f);//文字隐藏时背景位置
                } else {
                    oplusCanvas.drawSmoothRoundRect(lineRect, cornerRadius, cornerRadius, backgroundPaint, 1.5f);//文字显示时背景位置
                }
            }
        }
        // Called after the boxes so the text is drawn over them.
        super.onDraw(canvas)
    }

    fun setBgAlpha(value: Float) {
        // SubtitleStyle's extension converts the float into the paint's integer alpha, and
        // invalidate then repaints the boxes with it.
        backgroundPaint.alpha = with(SubtitleStyle) { value.toAlphaValue() }
        invalidate()
    }

}
