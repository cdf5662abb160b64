/*
 * Draws a bitmap clipped to an inner rounded rectangle and edged with a 1px border. Around it, a
 * thicker outer rounded outline is drawn in the primary color when the view is selected and is
 * transparent otherwise. When dimmed is set, a translucent black mask covers everything. onDraw
 * recomputes both rectangles and paths from the current size on every pass, and setImageBitmap and
 * setSelect only update state and invalidate. A single Paint is reused for all layers, so each
 * drawing step resets the paint settings it depends on.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.coloros.accessibilityassistant.aikit.framework.render.R
import com.garberex.appcompat.contextutil.COUIContextUtil

class CoverRounderImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "CoverRounderImageView"
    }
    private var bitmap: Bitmap? = null
    /**
     * The outer radius rounds the selection outline, while innerRadius rounds the bitmap clip and
     * its thin border.
     */
    private val outerRadius: Float = context.resources.getDimensionPixelOffset(R.dimen.skin_item_round_radius_outer).toFloat()
    private val innerRadius: Float = context.resources.getDimensionPixelOffset(R.dimen.skin_item_round_radius).toFloat()
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokeWidth: Float = context.resources.getDimensionPixelOffset(R.dimen.dp_2).toFloat()

    private val primaryColor: Int = COUIContextUtil.getAttrColor(context, com.support.appcompat.R.attr.couiColorPrimary)
    private val strokeColor: Int = ContextCompat.getColor(context, R.color.skin_stroke)
    /**
     * Starts at 0, which is fully transparent, until setSelect assigns a color.
     */
    private var outlineColor: Int = 0
    /**
     * The mask is black at alpha 0x33, about 20% opacity.
     */
    private val maskColor: Int = Color.parseColor("#33000000")

    private var selected: Boolean = false
    private var dimmed = false
    private val outerRect: RectF = RectF()
    private val innerRect: RectF = RectF()
    private val outerPath: Path = Path()
    private val clipPath = Path()

    init {
        paint.style = Paint.Style.FILL
        setLayerType(LAYER_TYPE_HARDWARE, null)
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Worked example: a 100x100 view with strokeWidth 4 gives an outerRect of 4..96. The
        // outline stroke is centered on this edge, so it reaches out to 2 and stays inside the
        // view.
        outerRect.set(strokeWidth,strokeWidth, width - strokeWidth, height - strokeWidth)
        // Insets a further strokeWidth + 4 per side; in the same example, innerRect becomes
        // 12..88.
        innerRect.set(outerRect.left + strokeWidth + 4, outerRect.top + strokeWidth + 4, outerRect.right - strokeWidth - 4, outerRect.bottom - strokeWidth - 4)
        // 重置路径并添加圆角矩形
        clipPath.reset()
        clipPath.addRoundRect(innerRect, innerRadius, innerRadius, Path.Direction.CCW)
        // 在绘制前设置裁剪路径
        canvas.save()
        canvas.clipPath(clipPath)
        // The previous frame may have left the mask color's low alpha on the paint, so alpha is
        // reset here to draw the bitmap opaque.
        paint.alpha = 255
        // 绘制位图
        bitmap?.takeIf { !it.isRecycled }?.let { bitmap ->
            canvas.drawBitmap(bitmap, null, innerRect, paint)
        } ?: Log.e(TAG, "bitmap is null or recycled")
        // 恢复画布状态
        canvas.restore()
        // Strokes the same inner clip path to give the image a 1px border in strokeColor.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1F
        paint.color = strokeColor
        canvas.drawPath(clipPath, paint)
        // 用于绘制描边
        outerPath.reset()
        outerPath.addRoundRect(outerRect, outerRadius, outerRadius, Path.Direction.CCW)
        paint.apply {
            color = outlineColor
            strokeWidth = this@CoverRounderImageView.strokeWidth
            style = Paint.Style.STROKE
            canvas.drawPath(outerPath, this)
        }
        // The mask fills the whole outer path, so it covers the bitmap, the border and the
        // outline.
        if (dimmed) {
            paint.style = Paint.Style.FILL
            paint.color = maskColor
            canvas.drawPath(outerPath, paint)
        }
    }

    /**
     * The bitmap is stored even when it is recycled; onDraw then skips drawing it and logs an
     * error.
     */
    fun setImageBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        if (bitmap != null && !bitmap.isRecycled) {
            invalidate()
        }else{
            Log.e(TAG, "bitmap error, recycled.")
        }
    }

    /**
     * Selection only changes the outline color; the bitmap and inner border are drawn the same way
     * either way.
     */
    fun setSelect(select: Boolean) {
        selected = select
        outlineColor = if (selected) primaryColor else Color.TRANSPARENT
        invalidate()
    }
}
