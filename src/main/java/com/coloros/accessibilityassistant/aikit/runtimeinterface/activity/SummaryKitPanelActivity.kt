/*
 * Concrete panel that takes the fragment class from the "start_fragment_class" extra and its
 * arguments from the "start_fragment_params" extra; initData only logs.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface.activity

import android.content.Intent
import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

/**
 * AI总结面板Activity
 */
class SummaryKitPanelActivity : BaseSummaryKitPanelActivity() {

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d(TAG, "onDestroy")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.d(TAG, "onStop")
    }

    override fun getFragmentClass(intent: Intent): Class<*>? {
        val fragment = intent.getSerializableExtra("start_fragment_class")
        LogUtils.i(TAG, "getFragment fragment:$fragment")
        // Any serializable extra that is not a Class yields null, which makes the base onCreate
        // close the panel.
        return if (fragment is Class<*>) fragment else null
    }

    override fun getFragmentParams(intent: Intent): Bundle? {
        return intent.getBundleExtra("start_fragment_params")
    }

    override fun initData(intent: Intent) {
        LogUtils.d(TAG, "initData")
    }

    companion object {
        private const val TAG = "KitPanel-Activity"
    }
}
