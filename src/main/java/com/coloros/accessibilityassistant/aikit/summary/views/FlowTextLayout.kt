/*
 * Lays out a list of short strings as tag views in up to three horizontal rows, then turns any row
 * wider than the view into an auto-scrolling strip. updateTextList resets all state and calls
 * layoutTexts, which carries a LayoutContext cursor through placeTextInLines and its helpers. It
 * then posts wrapOverflowingLines to run after the next layout pass. Rows are kept in lines at the
 * same index as the child that holds them, and scrollableLineIndices records which of those rows
 * overflowed. Overflowing rows are moved into HorizontalScrollViews whose scroll loops run on the
 * private handler; scrollRunnables tracks them so they can be cancelled on update or detach.
 * onMeasure and onLayout stack the children vertically, right-aligned in RTL mode.
 */
package com.coloros.accessibilityassistant.aikit.summary.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.coloros.accessibilityassistant.aikit.subkit.summary.R.drawable
import com.coloros.accessibilityassistant.aikit.common.utils.DensityUtil as DimensionUtils
import com.garberex.appcompat.textview.COUITextView
import com.support.appcompat.R.color
import kotlin.jvm.internal.Ref

/**
 * 流式文本标签布局
 *
 * 将多个标签文本紧凑排列，宽度超出容器的行会改为水平自动滚动。
 * 最大行数限制：
 * 最大行数为三行，达到三行后其余标签追加到最后一行。
 */
class FlowTextLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Pixel gap placed between adjacent tags in a row; the same value is added to the running row
     * width every time a separator is inserted.
     */
    private val separatorWidth = DimensionUtils.dpToPx(context, 6)
    /**
     * Vertical gap added between consecutive children in both onMeasure and onLayout, never after
     * the last one.
     */
    private val lineSpacing = DimensionUtils.dpToPx(context, 6)
    /**
     * Rows in creation order; index i is also child position i of this view, either the row itself
     * or the scroll view that wraps it, which adjustScrollableIndices and wrapLineInScrollView
     * rely on.
     */
    private val lines = mutableListOf<LinearLayout>()
    /**
     * Indices into lines of rows whose summed width exceeded the available width; filled during
     * placement and by wrapOverflowingLines, and shifted when empty rows are removed.
     */
    private val scrollableLineIndices = mutableSetOf<Int>()

    /**
     * Read when rows are built (tag order, row gravity, text direction) and again at layout and
     * scroll time, so it has to be set before any row is created.
     */
    private var rtlMode: Boolean = false

    /**
     * Handler owned by this view alone, so removeCallbacksAndMessages(null) clears exactly this
     * view's scroll loops and their pause lambdas.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds one loop per wrapped row so it can be removed; the delayed reset lambdas are not
     * stored here, which is why callers also clear the whole handler.
     */
    private val scrollRunnables = mutableMapOf<HorizontalScrollView, Runnable>()

    /**
     * 上下文数据类，用于封装布局过程中的状态信息
     */
    private data class LayoutContext(
        val availableWidth: Int,
        var currentLine: LinearLayout,
        var currentLineIndex: Int = 0,
        var currentLineWidth: Int = 0
    )

    /**
     * Children get MarginLayoutParams, but onMeasure uses measureChild and onLayout places
     * children without reading margins, so margins on children are carried but not applied by this
     * layout.
     */
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

/**
 * 生成默认的布局参数
 * @return ViewGroup.LayoutParams 默认的布局参数，此处返回MarginLayoutParams类型
 */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Conversion used when a child arrives with other params; its width and height are kept.
     */
    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    /**
     * 启动横向滚动视图的自动滚动功能
     * @param scrollView 需要自动滚动的HorizontalScrollView实例
     * @param layout 滚动视图内的LinearLayout布局
     */
    private fun startScrollingLine(scrollView: HorizontalScrollView, layout: LinearLayout) {
        // Both widths come from the last layout pass, which is why wrapLineInScrollView posts this
        // call; before layout both are 0 and the check below returns early.
        val totalWidth = layout.width
        val availableWidth = scrollView.width

        // A row that fits needs no scrolling, so no loop is created and nothing is added to
        // scrollRunnables.
        if (totalWidth <= availableWidth) return

        // Mutable position shared by the loop and its reset lambdas; LTR starts at the left end
        // (0), RTL at the right end, totalWidth - availableWidth.
        val scrollPosition = Ref.IntRef()
        scrollPosition.element = if (rtlMode) totalWidth - availableWidth else 0

        // 预创建滚动Runnable并存入map
        val scrollRunnable = object : Runnable {
            override fun run() {
                // rtlMode is read on every tick, so a setRtlMode call reverses a running loop from
                // its current position.
                if (rtlMode) {
                    // Moves left 2 px every 50 ms while the position is at least 0; with 100 px of
                    // overflow that is 51 ticks, about 2.5 s, before the pause.
                    if (scrollPosition.element >= 0) {
                        scrollView.scrollTo(scrollPosition.element, 0)
                        scrollPosition.element -= 2
                        handler.postDelayed(this, 50)
                    } else {
                        // RTL 模式到达最左端，延迟重置到最右端
                        handler.postDelayed({
                            // After the 1 s pause the strip jumps back to the right end and the
                            // loop resumes.
                            scrollPosition.element = totalWidth - availableWidth
                            scrollView.scrollTo(scrollPosition.element, 0)
                            handler.postDelayed(this, 50)
                        }, 1000)
                    }
                } else {
                    // LTR 模式水平滚动，到达最右端后延迟，再跳转最左端
                    if (scrollPosition.element <= totalWidth - availableWidth) {
                        scrollView.scrollTo(scrollPosition.element, 0)
                        scrollPosition.element += 2
                        handler.postDelayed(this, 50)
                    } else {
                        handler.postDelayed({
                            scrollPosition.element = 0
                            scrollView.scrollTo(0, 0)
                            handler.postDelayed(this, 50)
                        }, 1000)
                    }
                }
            }
        }

        // Stored before posting so updateTextList and onDetachedFromWindow can remove it; the
        // first tick comes 1 s after the row is shown.
        scrollRunnables[scrollView] = scrollRunnable
        handler.postDelayed(scrollRunnable, 1000)

    }


    /**
     * Keeps scrollableLineIndices aligned with lines after lines.removeAt(removedIndex): the
     * removed row's index is dropped and higher ones shift down, so {0, 2, 3} with row 2 removed
     * becomes {0, 2}.
     */
    private fun adjustScrollableIndices(removedIndex: Int) {
        val newSet = mutableSetOf<Int>()
        for (index in scrollableLineIndices) {
            when {
                index < removedIndex -> newSet.add(index)
                index > removedIndex -> newSet.add(index - 1)
                else -> {}
            }
        }
        scrollableLineIndices.clear()
        scrollableLineIndices.addAll(newSet)
    }


    /**
     * 创建新的一行布局
     * 创建并配置一个新的LinearLayout作为行布局，添加到视图中并记录到列表。
     * @return 返回创建的LinearLayout对象
     */
    private fun createLine(): LinearLayout {
        // 创建新行布局
        val currentLine = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            // Gravity follows rtlMode only at creation; setRtlMode does not rewrite rows that
            // already exist.
            gravity = if (rtlMode) {
                Gravity.END or Gravity.CENTER_VERTICAL
            } else {
                Gravity.START or Gravity.CENTER_VERTICAL
            }
        }
        // The row is added to the view and to lines in the same step, which keeps the child index
        // and the row index equal.
        addView(currentLine)
        lines.add(currentLine)
        return currentLine
    }


    /**
     * 在行布局中添加分隔符视图
     * @param line 要添加分隔符的行布局LinearLayout
     * @param position 分隔符要插入的位置，默认-1表示添加到末尾
     */
    private fun addSeparator(line: LinearLayout, position: Int = -1) {
        // Blank view used only as a fixed-width gap; its height matches the row.
        val separator = View(context)
        val params = LinearLayout.LayoutParams(
            separatorWidth,
            LayoutParams.MATCH_PARENT
        )
        // In RTL, callers pass 1, right after a tag was inserted at index 0, so the gap lands
        // between the new tag and the older ones.
        if (position >= 0) {
            line.addView(separator, position, params)
        } else {
            line.addView(separator, params)
        }
    }



/**
 * 将文本视图追加到当前行布局中
 * @param textView 要添加的文本视图对象
 * @param measuredWidth 测量后的文本视图宽度
 * @param layoutContext 布局上下文，包含当前行布局信息和宽度统计
 * 函数会在不同文本方向（RTL/LTR）下调整视图添加位置，并处理分隔符的添加，同时更新布局上下文中的当前行布局宽度。
 */
    private fun appendToCurrentLine(
        textView: COUITextView,
        measuredWidth: Int,
        layoutContext: LayoutContext
    ) {
        // In RTL each new tag goes to the front, so later tags appear to the left of earlier ones;
        // in LTR the separator is appended first, then the tag.
        if (rtlMode) {
            layoutContext.currentLine.addView(textView, 0)
            addSeparator(layoutContext.currentLine, 1)
        } else {
            addSeparator(layoutContext.currentLine)
            layoutContext.currentLine.addView(textView)
        }
        // The running width counts one separator per appended tag: tags of 80 and 60 px with a 12
        // px gap make a 152 px row.
        layoutContext.currentLineWidth += separatorWidth + measuredWidth
    }


    /**
     * 对超出屏幕宽度的行文本进行调整处理
     * 遍历所有文本行，测量文本宽度，若超出可用区域则放入水平滚动视图
     */
    private fun wrapOverflowingLines() {
        // 计算可用宽度
        val availableWidth = width - paddingLeft - paddingRight

        // 遍历所有文本行，测量文本宽度，若超出可用区域则标记为可滚动行
        for (i in 0 until lines.size) {
            // Each row is measured with an unbounded width to get its natural width rather than
            // the width capped by the parent's spec in onMeasure.
            val currentLine = lines[i]
            // 测量当前行文本宽度
            currentLine.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            // 检查测量后的宽度是否超出可用区域，若超出则标记该行
            if (currentLine.measuredWidth > availableWidth && !scrollableLineIndices.contains(i)) {
                scrollableLineIndices.add(i)
            }
        }

        // 将仍超出可用宽度的可滚动行放入水平滚动视图
        for (index in scrollableLineIndices) {
            // Skips indices that point past the current rows.
            if (index < lines.size) {
                val line = lines[index]
                // Uses the fresh measurement above, so a row marked during placement that now fits
                // is left unwrapped.
                if (line.measuredWidth > availableWidth) {
                    wrapLineInScrollView(index, line)
                }
            }
        }
    }

    // 将指定行用 HorizontalScrollView 包装以支持水平滚动
    private fun wrapLineInScrollView(index: Int, line: LinearLayout) {
        // 将指定索引处的行布局包装进 HorizontalScrollView 中
        if (line.parent is HorizontalScrollView) return
        // Only rows still attached directly to this view get here, because already wrapped rows
        // returned above, so repeated passes such as the one setRtlMode posts do not wrap a row
        // twice. The row is detached first because a view can have only one parent.
        removeView(line)

        // Full-width strip with no scrollbar or overscroll effect; the row inside keeps its
        // wrap-content width, so it is wider than the strip and can scroll.
        val scrollView = HorizontalScrollView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            isHorizontalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            isFillViewport = false
            addView(line)
        }

        // Inserted at the row's old index so that child order and line order still match.
        addView(scrollView, index)

        // 自动滚动逻辑（滚动到末端后跳回起点循环）
        scrollView.post {
            // Posted so the strip and the row have widths from a layout pass before
            // startScrollingLine compares them.
            startScrollingLine(scrollView, line)
        }

    }



// 将传入的文本列表进行布局排版到当前容器中
    private fun layoutTexts(textList: List<String>) {
        // 计算可用宽度
        val availableWidth = width - paddingLeft - paddingRight
        // 在布局尚未完成时延迟到布局完成后执行
        if (availableWidth <= 0) {
            // A width of 0 or less means the view has not been laid out yet; a placeholder row is
            // created and the whole layout is retried on a later message.
            layoutTextsDeferred(textList)
            return
        }

        // 去重并过滤空文本后执行布局排版
        val filteredTextList = textList.distinct().filter { it.isNotEmpty() }
        // The filter above drops duplicates and empty strings, so ["a", "", "a", "b"] yields tags
        // a and b; placement always starts from one empty row with index 0 and width 0.
        val initialLine = createLine()
        val initialContext = LayoutContext(availableWidth, initialLine)
        addTextsToLine(filteredTextList, initialContext)

        // 清理空行
        removeEmptyLines()
    }


/**
 * 新建一行并将文本视图添加到该行
 * @param textView 待添加的文本视图
 * @param measuredWidth 测量后的文本视图宽度
 * @param layoutContext 布局上下文，包含当前行信息和布局状态
 * @see scrollableLineIndices 当行宽度超过可用宽度时标记为可滚动行
 */
    private fun addTextInNewLine(
        textView: COUITextView,
        measuredWidth: Int,
        layoutContext: LayoutContext
    ) {
        // 新建一行作为当前行
        layoutContext.currentLine = createLine()
        // createLine has just appended the row, so its index is the last one.
        layoutContext.currentLineIndex = lines.size - 1
        layoutContext.currentLineWidth = 0

        // No separator comes before the first tag of a row, so the width restarts at the tag's own
        // width.
        if (rtlMode) {
            layoutContext.currentLine.addView(textView, 0)
            // 不添加分隔符
        } else {
            layoutContext.currentLine.addView(textView)
        }

        layoutContext.currentLineWidth = measuredWidth

        // 检查是否超过可用宽度
        if (layoutContext.currentLineWidth > layoutContext.availableWidth) {
            // A single tag wider than the view still gets its own row and is marked scrollable.
            scrollableLineIndices.add(layoutContext.currentLineIndex)
        }
    }

    /**
     * 创建文本标签视图（COUITextView）并配置其样式属性
     * @param text 要显示的文本字符串
     * @return 配置完成的文本标签视图
     */
    private fun createTagView(text: String): COUITextView {
        return COUITextView(context).apply {
            this.text = text
            // Size is in sp; together with single-line mode and ellipsize null below, the measured
            // width is the full text plus 5 dp padding per side, never truncated.
            textSize = 10f
            includeFontPadding = false
            val paddingSize = DimensionUtils.dpToPx(context, 5)
            setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
            setTextColor(context.getColor(color.coui_color_label_secondary))
            setBackgroundResource(drawable.theme_panel_tag_background)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            isSingleLine = true
            ellipsize = null

            // 设置 RTL/LTR 布局方向
            if (rtlMode) {
                // Direction settings are fixed when the tag is created; a later setRtlMode leaves
                // existing tags unchanged.
                textDirection = TEXT_DIRECTION_RTL
                textAlignment = TEXT_ALIGNMENT_VIEW_END
                gravity = Gravity.END
                layoutDirection = View.LAYOUT_DIRECTION_RTL
            } else {
                textDirection = TEXT_DIRECTION_LTR
                textAlignment = TEXT_ALIGNMENT_VIEW_START
                gravity = Gravity.START
                layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
        }
    }

    // 添加一段文本到空行，并判断是否超过可用宽度
/**
 * 向空行添加文本视图，并根据文本方向和宽度处理布局。
 * @param textView 要添加的文本视图
 * @param measuredWidth 文本视图的测量宽度
 * @param layoutContext 布局上下文，包含当前行、可用宽度等信息
 */
    private fun addTextToEmptyLine(
        textView: COUITextView,
        measuredWidth: Int,
        layoutContext: LayoutContext
    ) {
        // 当前行为空，直接添加
        if (rtlMode) {
            layoutContext.currentLine.addView(textView, 0)
        } else {
            layoutContext.currentLine.addView(textView)
        }
        // Only the first row is empty when placement reaches it; every later row gets its first
        // tag through addTextInNewLine.
        layoutContext.currentLineWidth = measuredWidth
        // 如果单个文本视图就超过可用宽度则标记为可滚动
        if (layoutContext.currentLineWidth > layoutContext.availableWidth) {
            scrollableLineIndices.add(layoutContext.currentLineIndex)
        }
    }

    // 在行数已满的情况下，根据 RTL/LTR 直接追加文本（不折行）
/**
 * 将文本视图添加到行布局中，根据布局方向处理添加分隔符或直接添加视图
 * @param textView 待添加的文本视图
 * @param measuredWidth 文本视图的宽度
 * @param layoutContext 布局上下文，包含当前行对象、可用宽度等信息
 */
    private fun addTextWhenLinesFull(
        textView: COUITextView,
        measuredWidth: Int,
        layoutContext: LayoutContext
    ) {
        // 如果当前行已有子视图，添加分隔符
        if (layoutContext.currentLine.childCount != 0) {
            // Reached once three rows exist: every later tag goes onto the third row whatever its
            // width, so the row keeps growing and is marked scrollable once it passes the
            // available width.
            if (rtlMode) {
                layoutContext.currentLine.addView(textView, 0)
                addSeparator(layoutContext.currentLine, 1)
            } else {
                addSeparator(layoutContext.currentLine)
                layoutContext.currentLine.addView(textView)
            }
            // A separator is counted only when the row already held a tag.
            layoutContext.currentLineWidth += separatorWidth
        } else {
            // 当前行为空，直接添加
            if (rtlMode) {
                layoutContext.currentLine.addView(textView, 0)
            } else {
                layoutContext.currentLine.addView(textView)
            }
        }
        layoutContext.currentLineWidth += measuredWidth

        // 检查是否超过可用宽度（但不新建行）
        if (layoutContext.currentLineWidth > layoutContext.availableWidth) {
            scrollableLineIndices.add(layoutContext.currentLineIndex)
        }
    }



/**
 * 将文本视图放置到当前行，若超出可用宽度则处理换行或添加新行
 * @param textView 待放置的文本视图组件
 * @param measuredWidth 文本视图的测量宽度
 * @param layoutContext 布局上下文，包含可用宽度和当前行信息
 */
    private fun placeTextInCurrentLine(
        textView: COUITextView,
        measuredWidth: Int,
        layoutContext: LayoutContext
    ) {
        // 已存在内容，需要考虑分隔符宽度
        if (layoutContext.currentLineWidth + separatorWidth + measuredWidth > layoutContext.availableWidth) {
            // 放不下：未达到最大行数时换行
            if (lines.size < MAX_LINES) {
                // With 300 px available, a 250 px row, a 12 px gap and a 60 px tag need 322 px, so
                // the tag opens a new row; callers reach this method only while fewer than three
                // rows exist.
                addTextInNewLine(textView, measuredWidth, layoutContext)
            }
        } else {
            appendToCurrentLine(textView, measuredWidth, layoutContext)
        }
    }


// 将文本视图放入当前行，处理换行或滚动逻辑
/**
 * 将文本视图放入当前行，若为空行则直接添加，否则根据剩余空间追加或换行
 * @param textView 待添加的文本视图
 * @param measuredWidth 文本视图的测量宽度
 * @param layoutContext 布局上下文，包含可用宽度、当前行等信息
 */
    private fun placeTextInLine(
        textView: COUITextView,
        measuredWidth: Int,
        layoutContext: LayoutContext
    ) {
        // Only the first row can be empty here.
        if (layoutContext.currentLine.childCount == 0) {
            addTextToEmptyLine(textView, measuredWidth, layoutContext)
        } else {
            placeTextInCurrentLine(textView, measuredWidth, layoutContext)
        }
    }

    // 延迟排版逻辑，在View初始化完成后执行排版
    private fun layoutTextsDeferred(textList: List<String>) {
        // Placeholder row that clearAndLayout removes before rebuilding; if the width is still 0
        // at that point, layoutTexts defers again.
        createLine()
        post { clearAndLayout(textList) }
    }

//清除当前布局并重新进行文本排版
    private fun clearAndLayout(textList: List<String>) {
        // 重新开始排版
        removeAllViews()
        // Clears rows and indices without touching scroll loops; updateTextList has already
        // cancelled them before this path is taken.
        lines.clear()
        scrollableLineIndices.clear()
        // Runs before the wrapOverflowingLines pass that updateTextList posts afterwards, because
        // posts to the view run in order.
        layoutTexts(textList)
    }

    /**
 * 测量文本视图的宽度
 * @param textView 需要测量宽度的COUITextView实例
 * @return 返回文本视图的测量宽度值，单位为像素
 */
    private fun measureTextWidth(textView: COUITextView): Int {
        // Unbounded specs give the tag's natural width including padding, which is the width every
        // placement step adds up.
        textView.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        return textView.measuredWidth
    }

    // 遍历文本列表，逐个创建并添加到布局中
    private fun addTextsToLine(textList: List<String>, layoutContext: LayoutContext) {

        // Tags are created, measured and placed one at a time in list order; the shared
        // layoutContext carries the current row and its width between iterations.
        for (text in textList) {
            val textView = createTagView(text)
            val measuredWidth = measureTextWidth(textView)
            placeTextInLines(textView, measuredWidth, layoutContext)
        }
    }

    // 将文本视图放置在合适的行中，处理换行逻辑
/**
 * 将文本视图放置在合适的行中，根据当前行数选择不同的添加策略
 * @param textView 需要添加的文本视图
 * @param measuredWidth 文本视图的测量宽度
 * @param layoutContext 布局上下文，包含当前布局状态信息
 */
    private fun placeTextInLines(
        textView: COUITextView,
        measuredWidth: Int,
        layoutContext: LayoutContext
    ) {
        // Three rows is the cap; from then on placement skips the fit test and only appends.
        when {
            lines.size >= MAX_LINES -> {
                // 已达最大行数，直接加到最后一行，不折行
                addTextWhenLinesFull(textView, measuredWidth, layoutContext)
            }

            // 未达最大行数，按常规逻辑处理
            else -> placeTextInLine(textView, measuredWidth, layoutContext)
        }
    }

/**
 * 移除空行的函数
 * 遍历所有行，将没有子视图的行从视图树中移除，并更新相关的行索引
 */
    private fun removeEmptyLines() {
        // Iterates from the end so that removeAt does not shift rows still to be visited.
        for (i in lines.size - 1 downTo 0) {
            if (lines[i].childCount == 0) {
                removeView(lines[i])
                lines.removeAt(i)
                // Keeps the scrollable indices pointing at the same rows after the removal.
                adjustScrollableIndices(i)
            }
        }
    }

    /**
     * 更新并显示文本列表视图
     * @param textList 包含要显示文本的字符串列表
     * @param rtlMode 是否启用从右到左布局模式，默认为false
     */
    fun updateTextList(textList: List<String>, rtlMode: Boolean = false) {
        // 必须先设置 rtlMode，再调用 createLine() 或 layoutTexts()
        this.rtlMode = rtlMode

        // 清理已有内容
        removeAllViews()

        // 停止所有滚动动画
        scrollRunnables.forEach { (scrollView, runnable) ->
            handler.removeCallbacks(runnable)
        }
        // Removing each stored runnable cannot reach the pause lambdas; clearing the whole private
        // handler cancels those as well.
        handler.removeCallbacksAndMessages(null)
        scrollRunnables.clear()

        lines.clear()
        scrollableLineIndices.clear()

        // An empty list leaves the view with no children, and layout and the wrap pass are
        // skipped.
        if (textList.isEmpty()){
            return
        }

        // 重新排版
        layoutTexts(textList)

        // The wrap pass posted next needs the width from the layout requested here.
        requestLayout()

        // 下一帧再处理“滚动行转移”
        post { wrapOverflowingLines() }
    }

    /**
     * 停止所有自动滚动任务
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Same cancellation as in updateTextList; rows stay in place, and nothing in this class
        // restarts loops for rows that are already wrapped.
        scrollRunnables.forEach { (scrollView, runnable) ->
            handler.removeCallbacks(runnable)
        }
        handler.removeCallbacksAndMessages(null)
        scrollRunnables.clear()
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var y = paddingTop
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue

            // In RTL each child is right-aligned: with a width of 400, paddingRight 16 and a 200
            // px child, left is 400 - 16 - 200 = 184.
            val childLeft = if (rtlMode) {
                // RTL 模式，从右边开始，减去 paddingRight 宽度偏移
                r - l - paddingRight - child.measuredWidth
            } else {
                // LTR 保持默认
                paddingLeft
            }

            child.layout(
                childLeft,
                y,
                childLeft + child.measuredWidth,
                y + child.measuredHeight
            )

            // Spacing goes only between children, matching the total computed in onMeasure.
            y += child.measuredHeight
            if (i < childCount - 1) {
                y += lineSpacing
            }


        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec's size is used as-is in every mode, so under an UNSPECIFIED spec the view may
        // measure 0 wide.
        val availableWidth = MeasureSpec.getSize(widthMeasureSpec)

        var totalHeight = paddingTop + paddingBottom

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue

            // 直接测量每个子视图，不给大宽度限制
            measureChild(child, widthMeasureSpec, heightMeasureSpec)

            // Height is the sum of child heights plus spacing and padding; a wrapped row
            // contributes its scroll view's height.
            totalHeight += child.measuredHeight
            if (i < childCount - 1) {
                totalHeight += lineSpacing
            }
        }

        // 可以根据实际需求设置宽度，这里直接使用传入宽度
        val measuredWidth = availableWidth
        // resolveSize caps the sum under AT_MOST and takes the given size under EXACTLY.
        val measuredHeight = resolveSize(totalHeight, heightMeasureSpec)

        setMeasuredDimension(measuredWidth, measuredHeight)
    }


    /**
     * 设置 RTL 布局模式，更新了 layout。
     */
    fun setRtlMode(enable: Boolean) {
        // An unchanged value does nothing.
        if (rtlMode == enable) return

        rtlMode = enable

        // 如果已经完成初始化（有子视图），直接重排
        if (childCount > 0) {
            // Only layout and the wrap pass are redone; tag order, row gravity and tag direction
            // set at build time stay as they were, so a full rebuild needs updateTextList.
            requestLayout()
            // 下一帧再处理“滚动行转移”
            post{ wrapOverflowingLines()}
        }

    }

    /**
     * 设置文本列表
     * @param list 要设置的文本列表
     */
    fun setTextList(list: List<String>) {
        // Always passes rtlMode = false, so calling this turns RTL mode off.
        updateTextList(list)
    }

    companion object {
        /**
         * Row cap checked in placeTextInLines and placeTextInCurrentLine.
         */
        private const val MAX_LINES = 3

    }
}
