/*
 * Inflates the bottom bar layout into itself, using a dark theme when force dark is allowed. It
 * then gives each of its three buttons a press scale animation and a click that goes to the
 * matching method of an optional BottomBarCallback. Clicks reach the callback only after
 * setCallBack has supplied one; without one they do nothing. setPinFlgBtnEnable switches the pin
 * button on or off and dims it when it is off.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.coloros.accessibilityassistant.utils.animateScaleDown
import com.coloros.accessibilityassistant.utils.animateScaleUp
import com.garberex.appcompat.theme.COUIThemeOverlay

/**
 * Bottom bar of the subtitle with crop, pin and save buttons.
 */
class SubtitleBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * The button views are looked up lazily on first access, which must come after init has
     * inflated the layout. requireViewById throws if the id is missing.
     */
    val mCropBtn: View by lazy { requireViewById<View>(R.id.crop_btn) }

    private val mPinBtn: View by lazy { requireViewById<View>(R.id.pin_btn) }

    private val mSaveBtn: View by lazy { requireViewById<View>(R.id.save_btn) }

    private var mCallBack: BottomBarCallback? = null

    companion object {
        private fun SubtitleBottomBar.onCropClick(v: View) {
            mCallBack?.onClickNote(v)
        }

        private fun SubtitleBottomBar.onPinClick(v: View) {
            mCallBack?.onClickPinFlag(v)
        }

        private fun SubtitleBottomBar.onSaveClick(v: View) {
            mCallBack?.onClickSaveNote(v)
        }

        // Scales the pressed view down on touch and back up on release or cancel.
        private fun View.onPressTouch(v: View, event: MotionEvent): Boolean {
            // Disabled views get no scale animation. Returning false leaves the event unconsumed,
            // so the click listener still fires.
            if (isEnabled) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> v.animateScaleDown().start()
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> v.animateScaleUp().start()
                }
            }
            return false
        }
    }

    init {
        // The dark branch wraps the context in the dark app theme and applies the theme overlays
        // before inflating, so the children pick up dark styling.
        if (shouldUseDarkTheme()) {
            val darkContext = ContextThemeWrapper(context, CommonR.style.AppThemeDark)
            COUIThemeOverlay.getInstance().applyThemeOverlays(darkContext)
            inflate(darkContext, R.layout.merge_subtitle_bottombar, this)
        } else {
            inflate(context, R.layout.merge_subtitle_bottombar, this)
        }

        // Each button gets a touch listener for the press animation and a click listener that
        // forwards to the callback.
        setPressAnimation(mCropBtn)
        mCropBtn.setOnClickListener { v -> onCropClick(v) }
        setPressAnimation(mPinBtn)
        mPinBtn.setOnClickListener { v -> onPinClick(v) }
        setPressAnimation(mSaveBtn)
        mSaveBtn.setOnClickListener { v -> onSaveClick(v) }
    }

    private fun shouldUseDarkTheme(): Boolean {
        return isForceDarkAllowed
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setPressAnimation(view: View) {
        view.setOnTouchListener { v, event -> view.onPressTouch(v, event) }
    }

    fun setCallBack(callBack: BottomBarCallback?) {
        mCallBack = callBack
    }

    fun setPinFlgBtnEnable(enable: Boolean) {
        mPinBtn.isEnabled = enable
        // A disabled pin button drops to 0.54 alpha, and enabling it restores full opacity.
        if (mPinBtn.isEnabled) {
            mPinBtn.alpha = 1.0f
        } else {
            mPinBtn.alpha = 0.54f
        }
    }
}
