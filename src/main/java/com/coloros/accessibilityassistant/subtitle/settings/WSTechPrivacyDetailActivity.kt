/*
 * Hosts the privacy information screen. After the base activity uses the settings layout, onCreate
 * places a WSTechPrivacyInfoFragment in the content view under a fixed tag.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R

open class WSTechPrivacyDetailActivity : BasePrivateActivity<BaseViewModel>() {
    override fun getViewModelClass() = BaseViewModel::class.java

    override fun getLayoutId() = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Looking up the tag first reuses a fragment the manager restored after recreation instead
        // of stacking a second one.
        val contentFragment = supportFragmentManager.findFragmentByTag(TAG_PRIVATE_COLLECT )?: WSTechPrivacyInfoFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.color_accessibility_content_view, contentFragment, TAG_PRIVATE_COLLECT)
            .commit()
    }

    companion object {
        private const val TAG_PRIVATE_COLLECT = "subtitle_private_collect_tag"
    }
}
