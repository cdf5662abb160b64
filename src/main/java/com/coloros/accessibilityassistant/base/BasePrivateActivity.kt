/*
 * Adds a private-mode flag shared across all subclasses and logs pause and resume at warn level.
 */
package com.coloros.accessibilityassistant.base

import com.coloros.accessibilityassistant.utils.AppLog

abstract class BasePrivateActivity<T : BaseViewModel> : BaseActivity<T>() {

    companion object {
        /**
         * A single static flag, so setting it affects every subclass instance.
         */
        private var privateMode = false

        fun isPrivateMode(): Boolean  = privateMode

        fun setPrivateMode(privateMode: Boolean) {
            BasePrivateActivity.privateMode = privateMode
        }
    }

    override fun onPause() {
        super.onPause()
        AppLog.warn("BasePrivateActivity", "onPause ")
    }

    override fun onResume() {
        super.onResume()
        AppLog.warn("BasePrivateActivity", "onResume ")
    }

}
