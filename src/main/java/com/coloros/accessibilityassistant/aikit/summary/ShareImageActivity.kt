/*
 * Shows a single ShareImageFragment in an activity with a hidden action bar and a transparent
 * status bar with dark icons, and applies that status bar style again when the night mode changes.
 * Back presses and up navigation both end in the same dispatcher callback, which finishes the
 * activity. A real finish removes the "imageUrl" entry from GlobalConfigHolder, while a rebuild
 * caused by a configuration change keeps it.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.content.res.Configuration
import android.os.Bundle

import androidx.activity.OnBackPressedCallback

import com.coloros.accessibilityassistant.aikit.common.base.BaseKitActivity
import com.coloros.accessibilityassistant.aikit.common.utils.GlobalConfigHolder
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.garberex.appcompat.baseview.util.SystemBarUtil

import databinding.ActivityShareImageBinding

/**
 * @description 分享界面
 *
 */
class ShareImageActivity : BaseKitActivity() {
    companion object {
        private const val TAG = "ShareImageActivity"
    }

    private lateinit var binding: ActivityShareImageBinding
    private lateinit var shareImageFragment: ShareImageFragment

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.info(TAG, "onConfigurationChanged")
        // Masking uiMode keeps only the night bits; UI_MODE_NIGHT_UNDEFINED matches neither branch
        // and leaves the status bar untouched.
        val currentNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_YES -> {
                LogUtils.debug(TAG, "onConfigurationChanged currentNightMode= $currentNightMode")
                SystemBarUtil.setStatusBarTransparentAndBlackFont(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.hide()
        supportActionBar?.setTitle(null as CharSequence?)
        SystemBarUtil.setStatusBarTransparentAndBlackFont(this)

        binding = ActivityShareImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A fresh fragment replaces whatever the container holds on every onCreate, including
        // after recreation, so a restored fragment instance is swapped out rather than reused.
        shareImageFragment = ShareImageFragment()
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, shareImageFragment)
            .commit()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                LogUtils.info(TAG, "OnBackPressedCallback")
                finish()
            }
        })
    }

    override fun onDestroy() {
        // isFinishing separates a real exit from a rebuild, so the shared "imageUrl" entry is kept
        // while the activity is only being recreated.
        if (isFinishing) {
            GlobalConfigHolder.remove("imageUrl")
        } else {
            LogUtils.debug(TAG, "Activity destroyed due to configuration changes, will be rebuilt soon")
        }
        super.onDestroy()
    }

    /**
     * Sending up navigation through the dispatcher reaches the callback registered in onCreate, so
     * both paths finish the activity the same way.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
