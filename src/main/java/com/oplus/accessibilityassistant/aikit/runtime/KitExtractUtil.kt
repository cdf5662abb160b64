/*
 * Wraps the caller's bundle in a PageContentBean and returns it only when it yields text.
 * callPackage and kitName appear only in log output.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtimeinterface.controls.bean.PageContentBean

object KitExtractUtil {

    private const val TAG = "KitExtractUtil"

    private fun getOplusAppOrSelectContent(callPackage: String, kitName: String, bundle: Bundle?): PageContentBean {
        LogUtils.logDebug(TAG, "getOplusAppOrSelectContent callPackage:$callPackage kitName:$kitName")
        // initOplusAppTextBundle runs on the new bean before it is returned.
        return PageContentBean(bundle).apply {
            initOplusAppTextBundle()
        }
    }

    suspend fun getPageContent(callPackage: String, kitName: String, bundle: Bundle?): PageContentBean? {
        LogUtils.logDebug(TAG, "getPageContent start")
        // The returns inside apply leave getPageContent itself, so the result of apply is never
        // used; a bean whose getText is null gives null.
        return getOplusAppOrSelectContent(callPackage, kitName, bundle).apply {
            if (this.getText() != null) {
                LogUtils.logDebug(TAG, "getPageContent OplusApp text:${this.getText() == null}")
                return this
            } else {
                LogUtils.logDebug(TAG, "getPageContent return empty text kitName:$kitName")
                return null
            }
        }
    }
}
