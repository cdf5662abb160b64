/*
 * Hosts CollectPersonalInfoFragment in the settings layout and reuses a fragment already
 * registered under its tag. Before that, it requests finish when the smart voice switch reads as
 * off.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R

open class CollectPersonalInfoDetailActivity : BasePrivateActivity<BaseViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // finish only requests closing, so super.onCreate and the fragment transaction below still
        // run in this call.
        if (!SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()) {
            finish()
        }
        super.onCreate(savedInstanceState)
        // The tag lookup keeps an instance the fragment manager already holds instead of adding a
        // duplicate.
        val fragment = supportFragmentManager.findFragmentByTag(SUBTITLE_PRIVATE_COLLECT_TAG)
            ?: CollectPersonalInfoFragment()
        val transaction =
            supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.color_accessibility_content_view, fragment,
            SUBTITLE_PRIVATE_COLLECT_TAG
        ).commit()
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutId(): Int = R.layout.activity_settings

    companion object {
        private const val SUBTITLE_PRIVATE_COLLECT_TAG = "subtitle_private_collect_tag"
    }
}
