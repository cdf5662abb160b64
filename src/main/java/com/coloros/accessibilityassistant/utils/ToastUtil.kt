package com.coloros.accessibilityassistant.utils

/**
 * The summary work managers' toasts: a message resource with the app icon, shown on the main
 * thread through [ViewAnimUtils].
 */
object ToastUtil {

    fun show(resId: Int, iconId: Int) {
        ViewAnimUtils.showMessageByIdWithDuration(resId, iconId)
    }

    fun showToast(resId: Int, iconId: Int) {
        show(resId, iconId)
    }
}
