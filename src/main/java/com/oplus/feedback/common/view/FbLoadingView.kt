/*
 * Inflates the loading layout into this RelativeLayout, keeps the container and progress bar in
 * Java-visible fields, and then styles them: the container gets its background color and the bar
 * gets the progress animation drawable.
 */
package com.oplus.feedback.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.customer.feedback.sdk.R

class FbLoadingView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    @JvmField
    var loadingContainer: View? = null
    @JvmField
    var loadingBar: ProgressBar? = null

    init {
        inflate(context, R.layout.fb_loading_view, this)
        loadingContainer = findViewById(R.id.rl_loading)
        loadingBar = findViewById(R.id.pb_loading)
        findViewById<TextView>(R.id.tv_loading)
        setupLoading()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun setupLoading() {
        val progressDrawable = context.getDrawable(R.drawable.fb_progress_anim)
        // The old drawable's bounds are saved before the swap and given to the new one, so the bar
        // keeps its drawn size; with no old drawable an empty Rect is used.
        val oldBound = loadingBar?.indeterminateDrawable?.bounds
        loadingContainer?.setBackgroundColor(context.getColor(R.color.fb_loading_container_background_color))
        loadingBar?.indeterminateDrawable = progressDrawable
        loadingBar?.indeterminateDrawable?.bounds = oldBound ?: Rect()
    }
}
