/*
 * Hosts the private collection settings fragment inside the activity_settings layout.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R

open class PrivacyCollectActivity : BasePrivateActivity<BaseViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reuses a fragment the manager already holds under this tag, such as one restored after
        // recreation, and creates a new one only when none is found, then puts it in the content
        // view.
        var fragment = supportFragmentManager.findFragmentByTag(PRIVATE_COLLECT_SETTINGS_TAG)
        if (fragment == null) {
            fragment = PrivateCollectFragment()
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.color_accessibility_content_view, fragment, PRIVATE_COLLECT_SETTINGS_TAG)
            .commit()
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    companion object {
        private const val PRIVATE_COLLECT_SETTINGS_TAG = "subtitle_private_collect_tag"
    }
}
