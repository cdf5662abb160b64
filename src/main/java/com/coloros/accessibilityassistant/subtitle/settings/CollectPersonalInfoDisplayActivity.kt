/*
 * Hosts CollectPersonalInfoDisplayFragment and passes it the caller's "fragment_key" string extra
 * as its arguments. When the smart voice switch reads as off, finish is requested before setup,
 * but setup still runs.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R

open class CollectPersonalInfoDisplayActivity : BasePrivateActivity<BaseViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // finish does not stop this method, so the fragment is still created and committed below.
        if (!SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()) {
            finish()
        }
        super.onCreate(savedInstanceState)
        // This is null when the extra is missing, and that null is stored in the bundle as it is.
        val fragmentKey = intent.getStringExtra("fragment_key")
        // A fragment found by tag is reused, but its arguments are still replaced with the fresh
        // bundle built below.
        val fragment = supportFragmentManager.findFragmentByTag(COLLECT_PERSONAL_INFO_DISPLAY_FRAGMENT_TAG)
            ?: CollectPersonalInfoDisplayFragment()
        val bundle =  Bundle()
        bundle.putString("fragment_key", fragmentKey)
        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.color_accessibility_content_view, fragment,
            COLLECT_PERSONAL_INFO_DISPLAY_FRAGMENT_TAG
        ).commit()
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutId(): Int = R.layout.activity_settings

    companion object {
        private const val COLLECT_PERSONAL_INFO_DISPLAY_FRAGMENT_TAG = "collect_personal_info_display_fragment_tag"
    }
}
