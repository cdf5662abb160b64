/*
 * Hosts ExperiencePlanSettingsFragment in the content container of the settings layout. onCreate
 * looks the fragment up by tag first, so after recreation the restored instance is put back
 * instead of a second new one being added.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R

open class ExperiencePlanSettingsActivity : BasePrivateActivity<BaseViewModel>() {

    companion object {
        private const val FRAGMENT_TAG = "plan_settings_fragment_tag"
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val findFragmentByTag = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        supportFragmentManager.beginTransaction().replace(
            R.id.color_accessibility_content_view,
            findFragmentByTag ?: ExperiencePlanSettingsFragment(),
            FRAGMENT_TAG
        )
            .commit()
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun getLayoutId() = R.layout.activity_settings
}
