/*
 * Hosts the subtitle settings screen. The activity uses the plain BaseViewModel and the shared
 * settings layout. In onCreate it puts one SubtitleSettingsFragment into the layout's content
 * view, under a fixed tag.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R

open class SubtitleSettingsActivity : BasePrivateActivity<BaseViewModel>() {
    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        // When the smart voice switch reads off, finish() only schedules the close, so the rest of
        // onCreate still runs in this call.
        if (!SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()) {
            finish()
        }
        super.onCreate(savedInstanceState)
        val fragmentManager = supportFragmentManager
        // After a recreation the fragment manager has already restored the tagged fragment, so it
        // is reused rather than stacking a second instance.
        val fragment =
            fragmentManager.findFragmentByTag(SUBTITLE_SETTINGS_FRAGMENT_TAG)
                ?: SubtitleSettingsFragment()
        fragmentManager.beginTransaction().replace(R.id.color_accessibility_content_view,
            fragment,
            SUBTITLE_SETTINGS_FRAGMENT_TAG).commit()
    }

    companion object {
        private const val SUBTITLE_SETTINGS_FRAGMENT_TAG = "subtitle_settings_fragment_tag"
    }
}
