/*
 * A list view whose measured height is capped at the dp_360 dimension.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.util.AttributeSet
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.DimenUtils
import com.garberex.appcompat.list.COUIListView

/**
 * 设置最大高度的ListView
 *
 */
class LimitHeightListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : COUIListView(context, attrs, defStyleAttr) {


    /**
     * A height spec larger than maxHeight becomes AT_MOST maxHeight; for example, a 900px spec
     * with a 500px cap gives AT_MOST 500. Smaller specs, including an UNSPECIFIED spec of size 0,
     * pass through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val expandSpec: Int
        when {
            MeasureSpec.getSize(heightMeasureSpec) > maxHeight -> expandSpec =
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            else -> expandSpec = heightMeasureSpec

        }
        super.onMeasure(widthMeasureSpec, expandSpec)
    }

    private val maxHeight: Int = DimenUtils.dimenPixelSize(this, R.dimen.dp_360)


}
