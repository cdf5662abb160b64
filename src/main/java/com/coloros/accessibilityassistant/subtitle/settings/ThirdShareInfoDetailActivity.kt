/*
 * Hosts ThirdShareInfoFragment in the shared settings layout, but only while the stored smart
 * voice switch is on. When it is off, finish is requested before the base onCreate runs. The
 * fragment is placed under a fixed tag so that recreation reuses it.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R

open class ThirdShareInfoDetailActivity : BasePrivateActivity<BaseViewModel>() {
    companion object {
        private const val TAG = "CollectThirdShareInfoDetailActivity"
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()) {
            finish()
        }
        super.onCreate(savedInstanceState)
        // Reusing the fragment found under TAG after recreation puts the existing instance back
        // instead of building a new one.
        val fragment = supportFragmentManager.findFragmentByTag(TAG) ?: ThirdShareInfoFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.color_accessibility_content_view, fragment, TAG)
            .commit()
    }
}
