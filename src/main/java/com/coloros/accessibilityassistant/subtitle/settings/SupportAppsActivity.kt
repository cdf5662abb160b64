/*
 * Hosts the list of supported apps in the shared settings layout, using the plain BaseViewModel.
 * In onCreate it places a single SupportAppsFragment under a fixed tag.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R

class SupportAppsActivity : BasePrivateActivity<BaseViewModel>() {
    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        // finish() does not return from onCreate, so the fragment is still added when the smart
        // voice switch reads off.
        if (!SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()) {
            finish()
        }
        super.onCreate(savedInstanceState)
        val fragmentManager = supportFragmentManager
        // Reusing the fragment found by tag keeps one instance across recreation.
        val fragment =
            fragmentManager.findFragmentByTag(TAG_SUPPORT_APPS_FRAGMENT) ?: SupportAppsFragment()
        fragmentManager.beginTransaction()
            .replace(R.id.color_accessibility_content_view, fragment, TAG_SUPPORT_APPS_FRAGMENT)
            .commit()
    }

    companion object {
        private const val TAG_SUPPORT_APPS_FRAGMENT = "support_apps_tag"
    }
}
