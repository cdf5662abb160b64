/*
 * Adds two back-handling hooks to Dialog. One registers a predictive back callback that is removed
 * when the dialog is dismissed. The other consumes every back key event and calls its listener
 * only on key release, once per press.
 */
package com.coloros.accessibilityassistant.utils

import android.app.Dialog
import android.view.KeyEvent
import android.window.OnBackInvokedCallback

/**
 * 设置弹框返回按钮事件
 * @priority 优先级
 * @listener 弹框消失监听事件
 * @callback 返回事件监听
 */
fun Dialog.setBackInvokedCallbackAndDismissListener(
    priority: Int = 0,
    listener: DialogListener? = null,
    backInvokedCallback: OnBackInvokedCallback
) {
    this.onBackInvokedDispatcher.registerOnBackInvokedCallback(
        priority, backInvokedCallback
    )
    // This replaces any dismiss listener set earlier on this dialog.
    setOnDismissListener {
        listener?.onDialog(this)
        this.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(
            backInvokedCallback
        )
    }
}

/**
 * 设置弹框返回键事件：返回键被消费，弹框不消失，只通知 listener
 */
fun Dialog.setOnBackPressedListener(listener: () -> Unit) = setOnKeyListener { _, keyCode, event ->
    (keyCode == KeyEvent.KEYCODE_BACK).also { if (it && event.action == KeyEvent.ACTION_UP) listener() }
}
