/*
 * Holds one card proxy view plus two state flags, and release() clears all of them together.
 */
package com.coloros.accessibilityassistant.subtitle.view

import com.coloros.accessibilityassistant.utils.AppLog

/**
 * 用于保存流体云卡片对象
 */
class SubTitleCardHolder {

    // 流体云卡片类
    var mProxyView: SubTitleCardProxyView? = null
    // 是否已展示实时字幕卡片
    private var mCardShown: Boolean = false
    // 实时字幕卡片是否展开
    private var mExpanded: Boolean = false

    /**
     * Hides the view before dropping the reference, so a released card is not left on screen.
     */
    fun release() {
        mProxyView?.hide()
        mProxyView = null
        mCardShown = false
        mExpanded = false
        AppLog.debug("SubTitleCardViewHolder", "release")
    }
}
