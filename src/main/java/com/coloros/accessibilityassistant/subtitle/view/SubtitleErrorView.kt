/*
 * Inflates the dark subtitle error layout into itself and looks up its child views lazily by id.
 * syncUpdateView copies this view's current state onto another view tree that uses the same ids.
 * The copied state covers visibility, error text, text size, a retry label and the loading
 * animation. Clicks on the copied retry and close views are forwarded to this view's own children,
 * so listeners only need to be set here.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.subtitle.view.custom.CustomLottieAnimationView
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ResourceUtils

class SubtitleErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Each child is resolved on first access, and requireViewById throws if the id is missing from
     * the inflated layout.
     */
    val mErrorLay: View by lazy { requireViewById<View>(R.id.failLay) }
    val mErrorTextView: TextView by lazy { requireViewById<TextView>(R.id.sub_title_error) }
    val mFailTextView: TextView by lazy { requireViewById<TextView>(R.id.tvFailTry) }
    val mCloseTip: View by lazy{requireViewById<View>(R.id.closeTip)}
    val mFailLoadingDot: CustomLottieAnimationView by lazy { requireViewById<CustomLottieAnimationView>(R.id.failLoadingDot) }

    init {
        inflate(context, R.layout.merge_subtitle_error_dark, this)
    }

    /**
     * Treats the error as hidden when either the error layout or the loading dot is gone, not only
     * when both are.
     */
    fun isErrorHidden(): Boolean {
        return mErrorLay.visibility == GONE || mFailLoadingDot.visibility == GONE
    }

    fun syncUpdateView(view: View, textSize: Int) {
        AppLog.info("SubtitleErrorView", "syncUpdateView")
        // Target views use findViewById, so a missing id gives null and the matching step below is
        // skipped.
        val mErrorLay1 by lazy { view.findViewById<View>(R.id.failLay) }
        val mErrorTextView1 by lazy { view.findViewById<TextView>(R.id.sub_title_error) }
        val mFailTextView1 by lazy { view.findViewById<TextView>(R.id.tvFailTry) }
        val mCloseTip1 by lazy{ view.findViewById<View>(R.id.closeTip) }
        val mFailLoadingDot1 by lazy { view.findViewById<CustomLottieAnimationView>(R.id.failLoadingDot) }

        mErrorLay1?.let { it.visibility = mErrorLay.visibility }
        mErrorTextView1?.let {
            it.text = mErrorTextView.text
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize.toFloat())
        }
        mFailTextView1?.let {
            it.visibility = mFailTextView.visibility
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize.toFloat())
            it.text = ResourceUtils.getString(com.coloros.accessibilityassistant.common.R.string.note_retry)
        }
        mCloseTip1?.let{
            it.visibility = mCloseTip.visibility
        }
        // Forwarded clicks let the copy act like this view without listeners of its own.
        mFailTextView1?.setOnClickListener { mFailTextView.performClick() }
        mCloseTip1?.setOnClickListener{ mCloseTip.performClick() }
        mFailLoadingDot1?.let {
            AppLog.info(
                "SubtitleErrorView",
                "syncUpdateView, isVisible = ${mFailLoadingDot.visibility}, isAnimating = ${mFailLoadingDot.isAnimating}"
            )
            it.visibility = mFailLoadingDot.visibility
            // The copy plays or pauses its animation to match whether the source dot is visible.
            if (mFailLoadingDot.visibility == VISIBLE) {
                it.playAnimation()
            } else {
                it.pauseAnimation()
            }
        }
    }
}
