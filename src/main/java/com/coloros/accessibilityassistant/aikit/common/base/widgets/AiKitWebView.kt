/*
 * A WebView that, on every touch event, asks its ancestors not to intercept touches, then hands
 * the event to the normal WebView handling and logs what that handling returned.
 */
package com.coloros.accessibilityassistant.aikit.common.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

class AiKitWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        LogUtils.i(TAG, "on kit webview down event")
        // This runs before super, so parent containers stop stealing the rest of the gesture and
        // the WebView keeps handling its own drags and scrolls.
        requestDisallowInterceptTouchEvent(true)
        val result = super.onTouchEvent(event)
        LogUtils.i(TAG, "super.onTouchEvent returned $result for action: ${event?.action}")
        return result
    }

    companion object {
        private const val TAG = "AiKitWebView"
    }
}
