/*
 * Hosts the about page by placing an AccessibilityAboutsUsFragment into the settings layout's
 * content view and passing the caller's integer "from" extra on to it as its arguments.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R

class AccessibilityAboutsUsActivity : BasePrivateActivity<BaseViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is looked up by tag first, so an instance the fragment manager already
        // holds is reused rather than a second one being created.
        val fragment = supportFragmentManager.findFragmentByTag(ABOUTS_US_TAG_fragment)
            ?: AccessibilityAboutsUsFragment()
        // A missing extra yields 0, which is forwarded to the fragment unchanged.
        val from = intent.getIntExtra("from", 0)
        val bundle =  Bundle()
        bundle.putInt("from", from)
        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.color_accessibility_content_view, fragment, ABOUTS_US_TAG_fragment)
            .commit()
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutId(): Int = R.layout.activity_settings

    companion object {
        private const val ABOUTS_US_TAG_fragment = "abouts_us_tag"
    }
}
