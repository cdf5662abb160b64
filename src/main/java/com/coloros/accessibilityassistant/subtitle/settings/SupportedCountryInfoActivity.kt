/*
 * Hosts a single SupportedCountryInfoFragment in the settings layout's content view. Before the
 * base activity is created, it locks the screen to portrait only on tablets that are not an
 * unfolded fold screen. Phones and unfolded fold screens keep free rotation.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DeviceStateUtils
import com.coloros.accessibilityassistant.utils.FoldModeUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils

class SupportedCountryInfoActivity : BasePrivateActivity<BaseViewModel>() {

    override fun getViewModelClass() = BaseViewModel::class.java

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // There are three cases. A non-tablet only logs. A tablet with a fold screen that is not
        // folded only logs. Any other tablet gets portrait.
        if (!ScreenUtils.isTabletDevice()) {
            AppLog.d(TAG, "onCreate: isNotPad")
        } else if (FoldModeUtils.isFoldScreen() && !DeviceStateUtils.isFolded()) {
            AppLog.d(TAG, "onCreate: isFoldDevice")
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        // After the activity is recreated, the manager can still hold the fragment under this tag,
        // so it is reused rather than building a second instance. Replace then puts it in the
        // content view.
        val fragment = supportFragmentManager.findFragmentByTag("subtitle_private_collect_tag")
            ?: SupportedCountryInfoFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.color_accessibility_content_view, fragment, "subtitle_private_collect_tag")
            .commit()
    }

    companion object {
        private const val TAG = "SupportedCountryInfoActivity"
    }
}
