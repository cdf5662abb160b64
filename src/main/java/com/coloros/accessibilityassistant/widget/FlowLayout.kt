/*
 * Arranges children in lines that wrap: rows when orientation is HORIZONTAL, columns otherwise,
 * with optional per-child spacing and a line cap. onMeasure picks the main axis and its limit.
 * measureChildren then measures each child, decides line breaks, stores each child's top-left in
 * its LayoutParams through positionChild, and returns the main and cross extents. onLayout only
 * places children at those stored points. Children past maxLines are flagged isHidden during
 * measure, switched to GONE when drawn, and skipped by later measures until the maxLines setter
 * makes them visible again.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.coloros.accessibilityassistant.common.R

/**
 * 瀑布流布局
 *
 */
class FlowLayout : ViewGroup {

    /**
     * Default gaps in pixels read from the FlowLayout attributes, 0 when absent; a child's own
     * LayoutParams value replaces them unless it is -1.
     */
    private var horizontalSpacing: Int = 0
    private var verticalSpacing: Int = 0
    /**
     * 0, the default, equals HORIZONTAL; any other value lays out vertically, since every check
     * compares only against HORIZONTAL.
     */
    private var orientation: Int = 0
    /**
     * Cleared at the start of each measureChildren pass and set when a child is cut off by
     * maxLines.
     */
    private var hasHiddenChildren: Boolean = false //是否有隐藏布局

    /**
     * set, get 设置最大行数
     */
    var maxLines: Int = -1
        set(maxLines) {
            // Values below 1, including the default -1, mean no cap, because measureChildren hides
            // a child only when maxLines is in 1..lineCount.
            if(maxLines == field){
                return
            }
            field = maxLines

            val count = this.childCount

            // Hidden children were turned GONE in drawChild, and measureChildren skips GONE
            // children, so they must be made visible here or they would never be measured again
            // under the new limit.
            for (i in 0 until count) {
                val child = this.getChildAt(i)
                val lp = child.layoutParams as? LayoutParams
                if (lp != null && lp.isHidden) {
                    lp.isHidden = false
                    child.visibility = VISIBLE
                }
            }

            // requestLayout reruns onMeasure so the new limit decides again which children are
            // hidden.
            requestLayout()
            invalidate()
        }


    constructor(context: Context) : super(context) {
        this.readAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.readAttributes(context, attrs)
    }

    /**
     * Per-child spacing is used unless it still holds the -1 "unset" marker; the same rule applies
     * to the vertical gap below.
     */
    private fun getHorizontalSpacing(lp: LayoutParams): Int {
        return if (lp.hasHorizontalSpacing()) lp.horizontalSpacing else this.horizontalSpacing
    }

    private fun getVerticalSpacing(lp: LayoutParams): Int {
        return if (lp.hasVerticalSpacing()) lp.verticalSpacing else this.verticalSpacing
    }

    /**
     * Returns Pair(main-axis extent, cross-axis extent), both without padding. lineWidth is where
     * the next child would start on the current line, and childSizeUsed is where the current child
     * ends. lineUsed is the cross offset of the current line, and lineSize is that line's cross
     * size including its gap.
     */
    private fun measureChildren(widthSpec: Int, heightSpec: Int, sizeMode: Int, maxSize: Int): Pair<Int, Int> {
        var sizeUsed = 0
        var lineUsed = 0
        var lineWidth = 0
        var lineCount = 0
        var usedSize = 0
        var lineSize = 0
        // 当前行中子布局的最大尺寸（不含间距）
        var lineChildSize = 0

        hasHiddenChildren = false

        val count = this.childCount
        for (i in 0 until count) {
            val child = this.getChildAt(i)
            if (child.visibility != GONE) {
                val lp = child.layoutParams as LayoutParams
                // Each child is measured against the full parent spec minus padding, never against
                // the space left on its line.
                child.measure(
                    getChildMeasureSpec(
                        widthSpec,
                        paddingLeft + paddingRight,
                        lp.width
                    ), getChildMeasureSpec(heightSpec, paddingTop + paddingBottom, lp.height)
                )
                var hspacing = this.getHorizontalSpacing(lp)
                var vspacing = this.getVerticalSpacing(lp)
                var childSizeUsed: Int
                val childSizeRemaining: Int
                val childLineRemaining: Int

                if (this.orientation == HORIZONTAL) {
                    childSizeRemaining = child.measuredWidth
                    childLineRemaining = child.measuredHeight
                } else {
                    childSizeRemaining = child.measuredHeight
                    childLineRemaining = child.measuredWidth
                    // In vertical mode the main axis is height, so the gaps swap roles: the
                    // vertical gap separates items within a column and the horizontal gap
                    // separates columns.
                    val swap = vspacing
                    vspacing = hspacing
                    hspacing = swap
                }

                // Example: horizontal, maxSize 100, gap 10, widths 40, 40, 30. The ends are 40 and
                // 90 (next starts 50, then 100). The third ends at 130 > 100, so it breaks and
                // ends at 30 on the next line.
                childSizeUsed = lineWidth + childSizeRemaining
                lineWidth = childSizeUsed + hspacing
                // A break happens on layout_newLine, or on overflow when the main axis is bounded;
                // under UNSPECIFIED only layout_newLine breaks.
                if (lp.isNewLine || sizeMode != MeasureSpec.UNSPECIFIED && childSizeUsed > maxSize) {
                    ++lineCount

                    if (this.maxLines in 1..lineCount) {
                        lp.isHidden = true
                        this.hasHiddenChildren = true
                        continue
                    }

                    // Closes the previous line by adding its cross size plus gap, then starts the
                    // new line with this child at main offset 0.
                    lineUsed += lineSize
                    lineSize = childLineRemaining + vspacing
                    lineChildSize = childLineRemaining
                    lineWidth = childSizeRemaining + hspacing
                    childSizeUsed = childSizeRemaining
                }

                lineSize = Math.max(lineSize, childLineRemaining + vspacing)
                lineChildSize = Math.max(lineChildSize, childLineRemaining)
                this.positionChild(childSizeUsed, childSizeRemaining, lineUsed, child.measuredHeight, lp)
                usedSize = Math.max(usedSize, childSizeUsed)
                // Uses lineChildSize instead of lineSize so the last line's trailing gap is not
                // counted; two rows of height 20 with gap 8 give 28 + 20 = 48.
                sizeUsed = lineUsed + lineChildSize
            }
        }
        return Pair(usedSize, sizeUsed)
    }


    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        // The typed array is recycled in finally, so it is released even if a read throws.
        val a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout)

        try {
            this.horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0)
            this.verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0)
            this.orientation = a.getInteger(R.styleable.FlowLayout_orientation, 0)

        } finally {
            a.recycle()
        }
    }

    /**
     * x is the child's end along the main axis, so its start is x minus its main size, and y is
     * the line's cross offset. In vertical mode the axes swap, and childHeight is the measured
     * height, which is the main size there.
     */
    private fun positionChild(x: Int, childWidth: Int, y: Int, childHeight: Int, lp: LayoutParams) {
        val posX: Int
        val posY: Int

        if (this.orientation == HORIZONTAL) {
            posX = x + this.paddingLeft - childWidth
            posY = y + this.paddingTop
        } else {
            posX = y + this.paddingLeft
            posY = x + this.paddingTop - childHeight
        }

        lp.setPosition(posX, posY)
    }

    /**
     * Children added without params get WRAP_CONTENT in both directions, parent spacing and no
     * forced break.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return LayoutParams(this.context, attrs)
    }

    /**
     * Copies only width and height; spacing stays -1 and layout_newLine false.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams): LayoutParams {
        return LayoutParams(p)
    }

    /**
     * Returning false for other types makes ViewGroup convert them with generateLayoutParams,
     * which the unchecked casts in measureChildren and onLayout rely on.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams): Boolean {
        return p is LayoutParams
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val lp = child.layoutParams as? LayoutParams
        // A child cut off by maxLines is turned GONE and not drawn, so the next measure skips it.
        if (lp != null && lp.isHidden) {
            child.visibility = GONE
            return false
        } else {
            child.visibility = VISIBLE
            return super.drawChild(canvas, child, drawingTime)
        }
    }


    /**
     * Positions come from measureChildren; a hidden child keeps whatever position it last stored.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = this.childCount
        for (i in 0 until count) {
            val child = this.getChildAt(i)
            val lp = child.layoutParams as LayoutParams
            child.layout(lp.x, lp.y, lp.x + child.measuredWidth, lp.y + child.measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Available sizes exclude padding. In vertical mode the main axis takes the height size
        // and mode instead of the width's.
        val widthSize = MeasureSpec.getSize(widthMeasureSpec) - this.paddingRight - this.paddingLeft
        val heightSize = MeasureSpec.getSize(heightMeasureSpec) - this.paddingTop - this.paddingBottom
        var sizeSpec = MeasureSpec.getMode(widthMeasureSpec)
        val heightSpec = MeasureSpec.getMode(heightMeasureSpec)
        var maxSize = widthSize
        if (this.orientation != HORIZONTAL) {
            maxSize = heightSize
            sizeSpec = heightSpec
        }

        val (maxWidth, maxHeight) = this.measureChildren(widthMeasureSpec, heightMeasureSpec, sizeSpec, maxSize)
        val width: Int
        val height: Int
        if (this.orientation == HORIZONTAL) {
            width = maxWidth + (this.paddingLeft + this.paddingRight)
            height = maxHeight + (this.paddingTop + this.paddingBottom)
        } else {
            // In vertical mode maxWidth is the column height and maxHeight the total width of the
            // columns, so top/bottom padding goes with the first and left/right with the second;
            // the final call swaps them back.
            width = maxWidth + (this.paddingBottom + this.paddingTop)
            height = maxHeight + (this.paddingLeft + this.paddingRight)
        }


        if (this.orientation == HORIZONTAL) {
            // resolveSize keeps the content size under AT_MOST unless it exceeds the limit, and
            // uses the given size under EXACTLY.
            this.setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
        } else {
            this.setMeasuredDimension(resolveSize(height, widthMeasureSpec), resolveSize(width, heightMeasureSpec))
        }
    }



    /**
     * Carries each child's top-left (x, y) from measureChildren to onLayout, plus per-child
     * spacing, the newLine flag and the isHidden flag shared by measure, draw and the maxLines
     * setter.
     */
    class LayoutParams : ViewGroup.LayoutParams {
        var x: Int = 0
        private set
        var y: Int = 0
        private set
        /**
         * -1 means unset, in which case the FlowLayout's own gap applies.
         */
        var horizontalSpacing: Int = -1
            private set
        var verticalSpacing: Int = -1
            private set
        var isNewLine: Boolean = false
            private set
        var isHidden: Boolean = false

        constructor(c: Context, attrs: AttributeSet) : super(c, attrs) {
            this.readStyleParameters(c, attrs)
        }

        constructor(width: Int, height: Int) : super(width, height)

        constructor(source: ViewGroup.LayoutParams) : super(source)


        private fun readStyleParameters(context: Context, attributeSet: AttributeSet) {
            val a = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout_LayoutParams)

            try {
                this.horizontalSpacing = a.getDimensionPixelSize(
                    R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing,
                    -1
                )
                this.verticalSpacing = a.getDimensionPixelSize(
                    R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing,
                    -1
                )
                this.isNewLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false)
            } finally {
                a.recycle()
            }

        }

        fun hasHorizontalSpacing(): Boolean {
            return this.horizontalSpacing != -1
        }

        fun hasVerticalSpacing(): Boolean {
            return this.verticalSpacing != -1
        }


        fun setPosition(x: Int, y: Int) {
            this.x = x
            this.y = y
        }
    }

    /**
     * LinearLayout.HORIZONTAL is 0, which matches the default orientation attribute.
     */
    companion object {
        //布局方向
        const val HORIZONTAL: Int = LinearLayout.HORIZONTAL
    }

}
