package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.os.Bundle
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R

/**
 * AI 通话设置页面，承载 [AigcCallSettingsFragment]
 */
open class AigcSettingsActivity : BasePrivateActivity<BaseViewModel>() {

    companion object {
        private const val FRAGMENT_TAG = "aigc_call_settings_fragment_tag"
    }

    /**
     * The theme type the caller opened this page with; the fragment passes it on to the pages it
     * starts.
     */
    fun getFromSource(): Int = intent?.getIntExtra("theme_type", 0) ?: 0

    /**
     * After recreation the restored fragment is found by tag and reused. A new one takes the
     * intent extras (highlight key, fromEar) as its arguments.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
            ?: AigcCallSettingsFragment().apply { arguments = intent?.extras }
        supportFragmentManager.beginTransaction()
            .replace(R.id.color_accessibility_content_view, fragment, FRAGMENT_TAG)
            .commit()
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun getLayoutId() = R.layout.activity_settings
}
