/*
 * Reacts to touches that land outside this view's window. On ACTION_OUTSIDE it checks whether a
 * kit is in the foreground and calls BugFixUtils.markWindowChange(). If no kit is in the
 * foreground it pauses the keep-alive helper; otherwise it starts a background check that recycles
 * the kit app. Every event, outside or not, is still passed to the base View handling.
 */
package com.oplus.accessibilityassistant.aikit.runtime.container.flexible

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.oplus.accessibilityassistant.aikit.runtime.KitRunningTimeManager
import kotlinx.coroutines.launch

class PointView @JvmOverloads constructor(
    private val flexibleKeepAliveHelper: FlexibleKeepAliveHelper,
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * Runs on ContextProvider.defaultScope, so onTouchEvent returns before the lookup finishes. It
     * does nothing when there is no current flexible task info, and recycles the kit app only when
     * that task is not attached.
     */
    private fun tryRecycleKitApp() {
        ContextProvider.defaultScope.launch {
            val currentFlexibleTaskInfo = FlexibleMaskLayerUtils.getCurrentFlexibleTaskInfo()
            if (currentFlexibleTaskInfo == null) {
                return@launch
            } else {
                if (!FlexibleMaskLayerUtils.isAttached(currentFlexibleTaskInfo)) {
                    LogUtils.d(TAG, "flexible bur is not attached, recycle kit app")
                    KitRunningTimeManager.recycleKitApp(ContextProvider.appContext)
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        LogUtils.d(TAG, "onTouchEvent, action: ${event.action} event: $event")
        // Only outside touches trigger any work; all other actions just fall through to the base
        // handler.
        if (event.action == MotionEvent.ACTION_OUTSIDE) {
            val isKitApp = KitRunningTimeManager.isKitOnForeground()
            LogUtils.info(TAG, "hasKitStarted: $isKitApp")
            // The window change is marked before the branch, so it happens whether the helper is
            // paused or a recycle is attempted.
            BugFixUtils.markWindowChange()
            if (!isKitApp) {
                flexibleKeepAliveHelper.pause()
            } else {
                tryRecycleKitApp()
            }
        }
        // The result comes from View.onTouchEvent, so the outside handling above never decides by
        // itself whether the event is consumed.
        return super.onTouchEvent(event)
    }

    companion object {
        private const val TAG = "PointView"
    }
}
