package com.oplus.accessibilityassistant.aikit.runtime.listener

/**
 * 监听自己panel页面是否被拉起或者是被关闭的listener
 */
interface KitPanelPageStateListener {

    /**
     * 自己的fragment页面被拉起，走了onResume()
     */
    fun onPanelResume()

    /**
     * 自己的fragment页面被关闭，走了onPause()
     */
    fun onPanelPause()
}
