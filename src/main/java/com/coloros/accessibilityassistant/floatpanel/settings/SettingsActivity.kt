/*
 * Hosts SettingsFragment in its content container, switches the floating view to ball mode on
 * creation, and consumes multi-pointer touch events.
 */
package com.coloros.accessibilityassistant.floatpanel.settings

import android.os.Bundle
import android.view.MotionEvent
import com.coloros.accessibilityassistant.base.BaseActivity
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import com.coloros.accessibilityassistant.utils.AppLog
import viewmodel.SettingsViewModel

open class SettingsActivity : BaseActivity<SettingsViewModel>() {
    override fun getLayoutId() = R.layout.activity_settings
    override fun getViewModelClass(): Class<SettingsViewModel> = SettingsViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        // 清空恢复的实例状态
        savedInstanceState?.clear()
        // Because the bundle is cleared first, super.onCreate gets no saved state to restore.
        super.onCreate(savedInstanceState)
        // 将小球状态切换为球模式
        FloatViewManager.getInstance().checkAndSwitch2Ball()

        // 获取Activity范围的fragment
        val fragment = supportFragmentManager.findFragmentByTag(SETTING_FRAGMENT_TAG) ?: SettingsFragment()
        // An attached fragment with the tag is reused, otherwise a new one is made, and replace
        // leaves exactly one fragment in the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.color_accessibility_content_view, fragment, SETTING_FRAGMENT_TAG)
            .commit()
    }

    override fun onRestart() {
        super.onRestart()
        AppLog.debug("SettingsActivity", "onRestart()")
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // ACTION_MASK removes the pointer index bits, so pointer-down and pointer-up match
            // whichever finger moved.
            val action = event.action and MotionEvent.ACTION_MASK
            when (action) {
                MotionEvent.ACTION_POINTER_DOWN -> {
                    // With a pointer count other than one, the event is consumed here and never
                    // reaches the base handler.
                    if (event.pointerCount != 1) {
                        return true
                    }
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    if (event.pointerCount != 1) {
                        return true
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    companion object {
        private const val SETTING_FRAGMENT_TAG = "settings_fragment_tag"
    }
}
