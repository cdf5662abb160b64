/*
 * Empty Activity that, on creation, starts the subtitle service by explicit component with a
 * 'fromPinnedShortcut' extra and finishes at once, without setting a layout.
 */
package com.coloros.accessibilityassistant.floatpanel

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle

/**
 * <b>Description:</b> 启动字幕服务后立即结束的空白Activity
 */
class QuickStartEmptyActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component is set explicitly, so the service is chosen by it rather than by the
        // action and category.
        val intent = Intent("action.oplus.accessibilityassistant.subtitle")
                    .apply {
                        this.addCategory(Intent.CATEGORY_DEFAULT)
                        this.putExtra("key", "fromPinnedShortcut")
                        this.component = ComponentName(packageName, "com.coloros.accessibilityassistant.SubtitleService")
                    }
        startService(intent)
        finish()
    }

    companion object

}
