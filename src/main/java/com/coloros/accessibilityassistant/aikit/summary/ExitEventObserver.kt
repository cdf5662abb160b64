/*
 * Wraps a PanelActionListener. Back and background clicks pass straight through. A close click is
 * logged and forwarded, and then KitRunningTimeManager.destroyCurKit() is called.
 */
package com.coloros.accessibilityassistant.aikit.summary

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtimeinterface.PanelActionListener
import com.oplus.accessibilityassistant.aikit.runtime.KitRunningTimeManager

internal class ExitEventObserver(private val listener: PanelActionListener) : PanelActionListener {
    override fun onBackClick() {
        listener.onBackClick()
    }

    override fun onClickBackground() {
        listener.onClickBackground()
    }

    override fun onCloseClick() {
        LogUtils.d("SummaryKitView", "onPanelClose: exitEventObserver onCloseClick")
        listener.onCloseClick()
        // Called only after the wrapped listener's onCloseClick has returned.
        KitRunningTimeManager.destroyCurKit()
    }
}
