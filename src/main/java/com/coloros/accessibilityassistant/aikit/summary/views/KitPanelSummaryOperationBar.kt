/*
 * Inflates a two-button action bar and exposes the center and right COUIButtons to callers. Both
 * buttons get logging click handlers at init, which the setOn…ClickListener methods replace. The
 * right button's text size is recomputed at init and on every configuration change, so that large
 * font scales cannot push it past a fixed pixel size. updateButtonLayout and setRightButtonContent
 * then adjust widths, margin, visibility and text.
 */
package com.coloros.accessibilityassistant.aikit.summary.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.subkit.summary.R
import com.coloros.accessibilityassistant.aikit.common.utils.DensityUtil as DimensionUtils
import com.garberex.appcompat.button.COUIButton

/**
 * 面板总结操作条，包含中间按钮和右侧按钮。
 */
class KitPanelSummaryOperationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Multiplies by scaledDensity, which includes the user font scale, so 14 sp at density 2 and
     * font scale 1.3 gives 36.4 px.
     */
    private fun spToPx(sp: Float): Float {
        // 转换 sp 为 px
        val density = context.resources.displayMetrics.scaledDensity
        return sp * density
    }

    val centerButton: COUIButton
    val rightButton: COUIButton

    init {
        LayoutInflater.from(context).inflate(
            R.layout.kit_panel_summary_action_view,
            this,
            true
        )

        // 初始化视图
        centerButton = findViewById<COUIButton>(R.id.button_center)!!
        // Both ids must exist in the inflated layout; otherwise the non-null assertions throw
        // during construction.
        rightButton = findViewById<COUIButton>(R.id.button_right)!!

        rightButton.post {
            // The selected state is set on a later message rather than inside init.
            rightButton.isSelected = true
        }

        updateTextSize()

        // 设置点击监听
        centerButton.setOnClickListener { onCenterButtonClicked() }
        // These handlers only log; any setOn…ClickListener call replaces them, since a view keeps
        // a single click listener.
        rightButton.setOnClickListener { onRightButtonClicked() }

        // 设置样式
        centerButton.apply {
            setAnimEnable(true)
            setClipToOutline(true)
            setScaleEnable(true)
        }

        rightButton.apply {
            setAnimEnable(true)
            setScaleEnable(true)
            setClipToOutline(true)
        }
    }

    /**
     * 中部按钮点击事件处理方法
     */
    private fun onCenterButtonClicked() {
        LogUtils.d(TAG, "onCenterButtonClicked")
    }

    /**
     * 右按钮点击事件处理方法
     */
    private fun onRightButtonClicked() {
        LogUtils.d(TAG, "onRightButtonClicked")
    }


    private fun updateTextSize() {
        val fontScale = resources.configuration.fontScale
        val maxTextSizeSp = 16f
        // Because spToPx already applies fontScale, the test reduces to 14 × fontScale > 16, which
        // holds above about 1.14; that branch uses 16 / fontScale sp, which renders as many pixels
        // as 16 sp at scale 1. For example, fontScale 1.3 gives about 12.3 sp.
        val maxFontScaleHeightPx = spToPx(maxTextSizeSp) / fontScale
        val currentTextHeightPx = spToPx(14f)
        val textSizeSp = if (currentTextHeightPx > maxFontScaleHeightPx) {
            maxTextSizeSp / fontScale
        } else {
            14f
        }
        // Only the right button is resized; the center button keeps the size set in its layout.
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
    }

    /**
     * 配置发生变化的时候调整设置
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Font scale changes arrive here, so the size cap follows them.
        updateTextSize()

    }


    /**
     * 更新按钮布局
     * @param singleButton
     */
    fun updateButtonLayout(singleButton:Boolean) {

        // With false nothing is changed or restored; widths and margin stay as they were.
        if (singleButton) {
            // 显示中间按钮，两个按钮使用相同宽度
            centerButton.visibility = View.VISIBLE

            // 中部按钮设置动态宽度 128 dp
            centerButton.layoutParams.apply {
                width = DimensionUtils.dpToPx(context, 128)
            }

            // 右按钮设置宽度 128 dp，并去掉起始边距
            rightButton.layoutParams.apply {
                width = DimensionUtils.dpToPx(context, 128)
            }
            // Children of a ConstraintLayout carry ConstraintLayout.LayoutParams, a
            // MarginLayoutParams subclass, so the cast holds; setting the params again requests a
            // layout with the cleared start margin.
            val layoutParams = rightButton.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = 0
            rightButton.layoutParams = layoutParams

        }
    }

    /**
     * 设置右按钮内容
     */
    fun setRightButtonContent(isVisible: Boolean, text: String?) {
        // 显示或隐藏右按钮
        rightButton.visibility = if (isVisible) View.VISIBLE else View.GONE

        // 文本不为空时更新按钮文字
        text?.let { rightButton.text = it }

    }

    /**
     * 设置中部按钮的点击事件监听器。
     * @param listener 中部按钮的点击事件监听器。
     */
    fun setOnCenterButtonClickListener(listener: OnClickListener){
        // Replaces the logging handler installed in init.
        centerButton.setOnClickListener(listener)
    }

    /**
     * 设置右侧按钮的点击事件监听器。
     * @param listener 右侧按钮的点击事件监听器。
     */
    fun setOnRightButtonClickListener(listener: OnClickListener){
        rightButton.setOnClickListener(listener)
    }

    companion object {
        private const val TAG = "KitPanelPrimaryOperationBar"
    }

}
