/*
 * Stacks a status-bar spacer, a message line and a subtitle list vertically, with the list taking
 * all remaining height through its weight of 1. Messages and toasts show the message line and set
 * the list's error state, while resetView hides the line and clears that state. Taps on the
 * message line and on the list's fail text both go to the callback's onRetry.
 * setSplitScreenCallBack must come before initView, or updateText is not asked for.
 */
package com.coloros.accessibilityassistant.subtitle.splitscreen

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitleItem

/**
 * 分屏字幕面板：状态栏占位、字幕列表和提示文字
 */
class SplitScreenPanelView(context: Context) : LinearLayout(context) {

    /** What the panel asks of its activity */
    interface SplitScreenCallBack {
        fun onRetry()
        fun updateText()
        fun setRootViewBackground(isBackground: Boolean)
        fun setPanelVisible(visible: Boolean)
    }

    /** 状态栏占位 */
    val mStatusBarLay: View = View(context)

    private val listView = AutoActivityTextView(context, null)

    private val messageView = TextView(context)

    private var callBack: SplitScreenCallBack? = null

    init {
        orientation = VERTICAL
        // The spacer starts at zero height, and this class sets only its visibility, never its
        // height.
        addView(mStatusBarLay, LayoutParams(LayoutParams.MATCH_PARENT, 0))
        addView(messageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        messageView.visibility = GONE
        // A tap on the message is the retry.
        messageView.setOnClickListener { callBack?.onRetry() }
        listView.mErrorView.mFailTextView.setOnClickListener { callBack?.onRetry() }
    }

    fun setSplitScreenCallBack(callBack: SplitScreenCallBack?) {
        this.callBack = callBack
    }

    fun initView() {
        resetView()
        callBack?.updateText()
    }

    fun playEnterAnimation() {
        // Starting from 0 means each call restarts the 300 ms fade from fully transparent.
        alpha = 0f
        animate().alpha(1f).setDuration(ENTER_DURATION).start()
    }

    /** Landscape (or a compact panel) leaves out the status bar space */
    fun setPanelMode(isLandscape: Boolean) {
        mStatusBarLay.visibility = if (isLandscape) GONE else VISIBLE
    }

    fun applyStatusBarVisibility(newConfig: Configuration) {
        setPanelMode(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /** Shows a statement (a string resource id); 0 shows nothing */
    fun showMessage(stringRes: Int) {
        // An id of 0 clears the message line and the list's error state instead of setting text.
        if (stringRes == 0) {
            resetView()
            return
        }
        messageView.setText(stringRes)
        messageView.visibility = VISIBLE
        listView.updateErrorStatus(true)
    }

    /**
     * Unlike showMessage, the caller picks the list's error state, and an id of 0 is not handled
     * separately.
     */
    fun showToast(stringRes: Int, isError: Boolean) {
        messageView.setText(stringRes)
        messageView.visibility = VISIBLE
        listView.updateErrorStatus(isError)
    }

    fun showPrivacyTips() {
        showMessage(R.string.privacy_rollback_exit)
    }

    fun resetView() {
        messageView.visibility = GONE
        listView.updateErrorStatus(false)
    }

    /** Original text and translation, in order */
    fun setContent(first: List<SubtitleItem>, second: List<SubtitleItem>) {
        // Example: two original items and one translation give a three-item list with the
        // originals first.
        listView.setItems(first + second)
    }

    fun setVisible(visible: Boolean) {
        // INVISIBLE keeps the panel's space in the layout, unlike GONE.
        visibility = if (visible) VISIBLE else INVISIBLE
    }

    fun onDestroyView() {
        callBack = null
        animate().cancel()
    }

    private companion object {
        const val ENTER_DURATION = 300L
    }
}
