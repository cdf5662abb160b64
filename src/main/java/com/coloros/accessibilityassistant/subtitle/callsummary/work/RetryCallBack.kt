/*
 * Session callback for retry mode: onCreateNotePre calls retryCreateNote when a note id already
 * exists and the engine is connected.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work

import com.coloros.accessibilityassistant.subtitle.callsummary.WrapCallBack
import com.coloros.accessibilityassistant.utils.AppLog

abstract class RetryCallBack : WrapCallBack() {

    open fun onCopyMp3Failed(){
        AppLog.d("RetryCallBack", "copyMp3FileFail")
    }

    abstract fun retryCreateNote()

    abstract fun onRetryStart()

    abstract fun onRetryEnd()

}
