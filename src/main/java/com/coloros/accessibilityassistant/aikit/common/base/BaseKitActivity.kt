/*
 * Base activity that registers itself in ActivityStack on create and unregisters on destroy, and
 * applies the theme overlay and a transparent status bar once super.onCreate has run.
 */
package com.coloros.accessibilityassistant.aikit.common.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.StatusBarUtil
import com.garberex.appcompat.theme.COUIThemeOverlay

abstract class BaseKitActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "BaseKitActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.debug(TAG, "on create")
        ActivityStack.push(this)
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        StatusBarUtil.setStatusBarTransparent(this)
    }

    override fun onDestroy() {
        LogUtils.debug(TAG, "on destroy")
        super.onDestroy()
        // Removing only after super.onDestroy keeps the activity listed until its teardown is
        // done; without this call ActivityStack would keep destroyed activities.
        ActivityStack.pop(this)
    }
}
