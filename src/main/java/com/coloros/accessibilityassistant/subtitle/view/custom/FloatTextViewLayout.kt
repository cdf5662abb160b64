/*
 * Shows live speech-recognition text in a floating card that is added to its own window, fades in
 * and out, and can be dragged up and down the screen. A constructor sizes the card for the screen,
 * sets the drag limits and adds the view hidden. Afterwards showFloatView, setRecognizeResult,
 * setShowTranslate and hideFloatView drive it. Recognized segments are turned into grey-then-white
 * spannable text for one or two languages. Touches pass through onInterceptTouchEvent and
 * onTouchEvent to mDragAnimManager, whose update callbacks move the window's y. mLastY, mHeight,
 * mIsAnimating and mWindowLayoutParams are the state these paths share.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.RectF
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.animation.addListener
import com.coloros.accessibilityassistant.repository.SpeechSegment
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.SubtitleStyle
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.view.FloatDragAnimManager
import com.coloros.accessibilityassistant.subtitle.view.SubTitleFluidView
import com.coloros.accessibilityassistant.subtitle.view.WindowPosition
import com.coloros.accessibilityassistant.utils.FoldModeUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ClickThrottle
import com.coloros.accessibilityassistant.utils.DimenUtils
import com.coloros.accessibilityassistant.utils.DisplayUtils
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.ZoomWindowUtils
import com.coloros.accessibilityassistant.widget.SubtitleFollowTextViewLayout
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.textview.COUITextView
import com.garberex.component.responsiveui.ResponsiveUIModel
import com.garberex.component.responsiveui.layoutgrid.MarginType
import com.garberex.component.responsiveui.window.LayoutGridWindowSize
import com.oplus.physicsengine.engine.AnimationListener
import com.oplus.physicsengine.engine.AnimationUpdateListener
import com.oplus.physicsengine.engine.BaseBehavior
import floatwindow.FloatWindowHelper
import kotlin.math.abs

/**
 * A FrameLayout that also listens to the physics engine's animation end and update events, so drag
 * motion from mDragAnimManager lands back in onAnimationEnd and onAnimationUpdate here.
 */
class FloatTextViewLayout : FrameLayout, AnimationListener,
    AnimationUpdateListener {
    /**
     * Holds the recognized text area; it is swapped with mNonContentTipLayout depending on whether
     * any text has arrived.
     */
    private val mInvasionLinear: LinearLayout by lazy { requireViewById<LinearLayout>(R.id.linearInvasion) }
    private val mScrollView: CustomScrollView by lazy { requireViewById<CustomScrollView>(R.id.scrollView) }
    /**
     * Second scroll area for the translated line, only made visible when two-language display is
     * supported.
     */
    private val mTranslateScrollView: CustomScrollView by lazy { requireViewById<CustomScrollView>(R.id.translateScrollView) }
    private val mTvVoiceText: ParagraphBgTextView by lazy { requireViewById<ParagraphBgTextView>(R.id.tvVoiceText) }
    private val mTvTranslateText: ParagraphBgTextView by lazy { requireViewById<ParagraphBgTextView>(R.id.tvTranslateText) }

    /**
     * Public so the owner can toggle the failure layout; while it is visible setRecognizeResult
     * ignores new results.
     */
    val mFailLinear: LinearLayout by lazy { requireViewById<LinearLayout>(R.id.failLay) }

    val mTvFailTry: COUITextView by lazy { requireViewById<COUITextView>(R.id.tvFailTry) }

    val mErrorTextView: TextView by lazy { requireViewById<TextView>(R.id.sub_title_error) }

    val mCloseTip: ImageView by lazy { requireViewById<ImageView>(R.id.closeTip) }
    /**
     * Placeholder shown while nothing has been recognized yet, holding the recognizing text and
     * the mDianAnim animation.
     */
    private val mNonContentTipLayout: SubtitleFollowTextViewLayout by lazy { requireViewById<SubtitleFollowTextViewLayout>(R.id.trans_content_layout) }
    private val mNonContentTip: TextView by lazy { requireViewById<TextView>(R.id.non_content_text) }
    private val mDianAnim: CustomLottieAnimationView by lazy { requireViewById<CustomLottieAnimationView>(R.id.panel_trans_lav) }
    /**
     * Snapshot taken at ACTION_DOWN: raw touch position plus the window's x, y and height at that
     * moment; handleMove measures slop against its downY.
     */
    private val mDownInfo = WindowPosition(0f, 0f, 0, 0, 0, 0)
    /**
     * Window position handed to beginDrag as the starting point of a drag, refreshed on every
     * ACTION_DOWN.
     */
    private val mMoveInfo = WindowPosition(0f, 0f, 0, 0, 0, 0)
    /**
     * Minimum vertical travel in pixels before a gesture counts as a drag rather than a tap.
     */
    private val mTouchSlop: Int by lazy { ViewConfiguration.get(context).scaledTouchSlop }
    private val mWindowManager: WindowManager by lazy {
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
    /**
     * Layout params of the card's own window; x stays 0 and y is rewritten by clamping,
     * showFloatView and drag updates.
     */
    private val mWindowLayoutParams: WindowManager.LayoutParams by lazy { SubTitleFluidView.createWindowLayoutParams() }
    /**
     * Sized to the full screen in the constructor.
     */
    private val mProxyWindowLayoutParams: WindowManager.LayoutParams by lazy { SubTitleFluidView.createLayoutParams(1) }
    /**
     * Grid model built from the screen width with small margins; only its columnCount and width
     * are used, to size the card on wide layouts.
     */
    private val mResponsiveUIModel: ResponsiveUIModel by lazy {
        ResponsiveUIModel(
            context,
            LayoutGridWindowSize(ScreenUtils.getScreenWidth(context), 1)
        ).chooseMargin(MarginType.MARGIN_SMALL)
    }
    /**
     * Card window width in pixels, fixed in the constructor and reapplied in showFloatView.
     */
    private var mWidth = 0
    /**
     * Top and bottom margins keep the card off the screen edges; both feed the y clamp and
     * mDragBounds.
     */
    private var mTopMargin = 0
    private var mBottomMargin = 0
    private val mScreenWidth: Int by lazy { ScreenUtils.getScreenWidth(context) }
    private val mScreenHeight: Int by lazy { ScreenUtils.getScreenHeight(context) }
    /**
     * True when the card uses the grid width instead of the near-full screen width; showFloatView
     * also picks a shorter height for it.
     */
    private var mWideScreen = false
    /**
     * Half the horizontal space left beside the card, e.g. screen 1080 and card 984 give 48.
     */
    private var mStartY = 0
    /**
     * Last settled window y; updated after clamping, drag release and physics end.
     */
    private var mLastY = 0
    /**
     * Card height used for clamping and drag bounds; showFloatView picks it from dimens before
     * each show.
     */
    private var mHeight = 0
    /**
     * Limits for the drag, rebuilt on every ACTION_DOWN from the current mHeight and margins.
     */
    private val mDragBounds = RectF()
    /**
     * Set once a gesture passes mTouchSlop; while true, ACTION_MOVE is intercepted from the
     * children and taps are not passed through on ACTION_UP.
     */
    private var mIsTouchMoved = false
    /**
     * True while a show or hide fade runs; cleared on end or cancel of that animation.
     */
    private var mIsAnimating = false
    /**
     * Call type given to getRecognizingText; null falls to the system wording.
     */
    private var mCallType: Int? = null
    private var mIsDownOutside = false
    /**
     * Null until the first setShowTranslate call, so that first call always applies the line mode.
     */
    private var mLastIsVertical: Boolean? = null
    private val mDragAnimManager: FloatDragAnimManager by lazy { FloatDragAnimManager() }
    /**
     * Colour for the previous segment's text in buildSingleText and buildDualText.
     */
    private val mGreyColorSpan: ForegroundColorSpan by lazy {
        ForegroundColorSpan(
            ResourceUtils.getColor(
                com.support.appcompat.R.color.coui_color_secondary_neutral_dark
            )
        )
    }
    /**
     * Colour for the newest segment's text.
     */
    private val mWhiteColorSpan: ForegroundColorSpan by lazy {
        ForegroundColorSpan(
            ResourceUtils.getColor(
                com.support.appcompat.R.color.coui_primary_text_color_dark
            )
        )
    }

    /**
     * Set by the owner to receive retry, close and shown events; every call site uses ?. so a null
     * callback is skipped.
     */
    var mFloatActionCallback: FloatActionCallback? = null
    private var mShowAnimator: ValueAnimator? = null
    private var mSetAnimator: AnimatorSet? = null

    /**
     * Inflates the card, wires clicks, sizes the window for the current screen and adds the view
     * to the window manager in GONE state so nothing shows until showFloatView.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.float_text_view_layout, this)
        // Extra line spacing is fixed here; setTwoLineMode relies on lineHeight, which includes
        // it.
        mTvVoiceText.setLineSpacing(DimenUtils.getDimenPx(this, R.dimen.dp_7).toFloat(), 1f)
        mTvTranslateText.setLineSpacing(DimenUtils.getDimenPx(this, R.dimen.dp_7).toFloat(), 1f)
        mTvFailTry.setOnClickListener { onFailTryClick(it) }
        mCloseTip.setOnClickListener { onCloseTipClick(it) }
        mFailLinear.setOnClickListener { onFailLinearClick(it) }
        mInvasionLinear.setOnClickListener { onInvasionLinearClick(it) }
        mNonContentTipLayout.setOnClickListener { onNonContentTipClick(it) }
        // The width and margin choice depends on this rotation value and the fold checks below.
        val rotation = ZoomWindowUtils.getDisplayRotation(context)
        // The wide branches run only when the fold feature is not ready and rotation is not 1;
        // otherwise the else below gives the phone-style layout.
        if (!ScreenUtils.isFoldFeatureReady() && rotation != 1) {
            // Fold screens keep the phone margins (40dp top, 4dp plus navigation bar at the
            // bottom) but use the grid width; others get 20dp margins and start near the top.
            if (FoldModeUtils.isFoldScreen()) {
                mTopMargin = DimenUtils.getDimenPx(this, R.dimen.dp_40)
                mBottomMargin = DimenUtils.getDimenPx(this, R.dimen.dp_4) + DisplayUtils.getNavigationBarHeight(context)
                mWideScreen = rotation != 1
                // For a 12-column grid this asks for width(3, 11); integer division means 7
                // columns give width(1, 6).
                val columnCount = mResponsiveUIModel.columnCount()
                mWidth = if (mWideScreen) {
                    mResponsiveUIModel.width(columnCount / 4, columnCount - 1)
                } else {
                    mScreenWidth - DimenUtils.getDimenPx(this, R.dimen.dp_16) * 2
                }
                mStartY = (mScreenWidth - mWidth) / 2
                mLastY = DimenUtils.getDimenPx(this, R.dimen.dp_170)
            } else {
                mTopMargin = DimenUtils.getDimenPx(this, R.dimen.dp_20)
                mBottomMargin = DimenUtils.getDimenPx(this, R.dimen.dp_20)
                mWideScreen = true
                val columnCount = mResponsiveUIModel.columnCount()
                mWidth = mResponsiveUIModel.width(columnCount / 4, columnCount - 1)
                mStartY = (mScreenWidth - mWidth) / 2
                mLastY = DimenUtils.getDimenPx(this, R.dimen.dp_20)
            }
        } else {
            // Phone-style layout: 16dp gap at each side, e.g. screen 1080 with dp_16 at 48px gives
            // width 984.
            mTopMargin = DimenUtils.getDimenPx(this, R.dimen.dp_40)
            mBottomMargin = DimenUtils.getDimenPx(this, R.dimen.dp_4) + DisplayUtils.getNavigationBarHeight(context)
            mWideScreen = false
            mWidth = mScreenWidth - DimenUtils.getDimenPx(this, R.dimen.dp_16) * 2
            mStartY = (mScreenWidth - mWidth) / 2
            mLastY = DimenUtils.getDimenPx(this, R.dimen.dp_170)
        }

        // Horizontal limits span the whole screen; vertical limits run from the top margin to the
        // bottom margin around a centred y. With screen height 2400, mHeight 200, margins 120 and
        // 150, the range is -980 to 1150.
        mDragBounds.set(
            -mScreenWidth / 2F,
            -(mScreenHeight - mHeight) / 2F + mTopMargin,
            mScreenWidth / 2F,
            (mScreenHeight + mHeight) / 2F - mBottomMargin
        )
        // The drag manager must get margins, screen size and bounds before addListeners and before
        // any beginDrag call.
        mDragAnimManager.init(mTopMargin, mBottomMargin, mScreenWidth, mScreenHeight, mDragBounds)
        mDragAnimManager.addListeners(this, this)

        // Clamps the start y into the range between the margins, measured around 0. For screen
        // height 2400, height 200, margins 120 and 150, top is -980 and bottom is 950, so a start
        // of 1200 becomes 950.
        val top = -(mScreenHeight - height) / 2 + mTopMargin
        val bottom = (mScreenHeight - height) / 2 - mBottomMargin
        if (mLastY > bottom) {
            mLastY = bottom
        }

        if (mLastY < top) {
            mLastY = top
        }
        // Writes the clamped position and the chosen width into the window params that
        // addFloatView uses below.
        mWindowLayoutParams.y = mLastY
        mWindowLayoutParams.x = 0
        mWindowLayoutParams.width = mWidth
        mHeight = height

        mProxyWindowLayoutParams.width = mScreenWidth
        mProxyWindowLayoutParams.height = mScreenHeight

        // Hidden before being added so the window exists but nothing is drawn until showFloatView
        // fades it in.
        visibility = View.GONE
        FloatWindowHelper.addFloatView(context, this, mWindowLayoutParams)
    }

    /**
     * Runs the same steps as the context-only constructor with attrs passed to FrameLayout, so a
     * change to one needs the same change in the other.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.float_text_view_layout, this)
        mTvVoiceText.setLineSpacing(DimenUtils.getDimenPx(this, R.dimen.dp_7).toFloat(), 1f)
        mTvTranslateText.setLineSpacing(DimenUtils.getDimenPx(this, R.dimen.dp_7).toFloat(), 1f)
        mTvFailTry.setOnClickListener { onFailTryClick(it) }
        mCloseTip.setOnClickListener { onCloseTipClick(it) }
        mFailLinear.setOnClickListener { onFailLinearClick(it) }
        mInvasionLinear.setOnClickListener { onInvasionLinearClick(it) }
        mNonContentTipLayout.setOnClickListener { onNonContentTipClick(it) }
        val rotation = ZoomWindowUtils.getDisplayRotation(context)
        if (!ScreenUtils.isFoldFeatureReady() && rotation != 1) {
            if (FoldModeUtils.isFoldScreen()) {
                mTopMargin = DimenUtils.getDimenPx(this, R.dimen.dp_40)
                mBottomMargin = DimenUtils.getDimenPx(this, R.dimen.dp_4) + DisplayUtils.getNavigationBarHeight(context)
                mWideScreen = rotation != 1
                val columnCount = mResponsiveUIModel.columnCount()
                mWidth = if (mWideScreen) {
                    mResponsiveUIModel.width(columnCount / 4, columnCount - 1)
                } else {
                    mScreenWidth - DimenUtils.getDimenPx(this, R.dimen.dp_16) * 2
                }
                mStartY = (mScreenWidth - mWidth) / 2
                mLastY = DimenUtils.getDimenPx(this, R.dimen.dp_170)
            } else {
                mTopMargin = DimenUtils.getDimenPx(this, R.dimen.dp_20)
                mBottomMargin = DimenUtils.getDimenPx(this, R.dimen.dp_20)
                mWideScreen = true
                val columnCount = mResponsiveUIModel.columnCount()
                mWidth = mResponsiveUIModel.width(columnCount / 4, columnCount - 1)
                mStartY = (mScreenWidth - mWidth) / 2
                mLastY = DimenUtils.getDimenPx(this, R.dimen.dp_20)
            }
        } else {
            mTopMargin = DimenUtils.getDimenPx(this, R.dimen.dp_40)
            mBottomMargin = DimenUtils.getDimenPx(this, R.dimen.dp_4) + DisplayUtils.getNavigationBarHeight(context)
            mWideScreen = false
            mWidth = mScreenWidth - DimenUtils.getDimenPx(this, R.dimen.dp_16) * 2
            mStartY = (mScreenWidth - mWidth) / 2
            mLastY = DimenUtils.getDimenPx(this, R.dimen.dp_170)
        }

        mDragBounds.set(
            -mScreenWidth / 2F,
            -(mScreenHeight - mHeight) / 2F + mTopMargin,
            mScreenWidth / 2F,
            (mScreenHeight + mHeight) / 2F - mBottomMargin
        )
        mDragAnimManager.init(mTopMargin, mBottomMargin, mScreenWidth, mScreenHeight, mDragBounds)
        mDragAnimManager.addListeners(this, this)

        val top = -(mScreenHeight - height) / 2 + mTopMargin
        val bottom = (mScreenHeight - height) / 2 - mBottomMargin
        if (mLastY > bottom) {
            mLastY = bottom
        }

        if (mLastY < top) {
            mLastY = top
        }
        mWindowLayoutParams.y = mLastY
        mWindowLayoutParams.x = 0
        mWindowLayoutParams.width = mWidth
        mHeight = height

        mProxyWindowLayoutParams.width = mScreenWidth
        mProxyWindowLayoutParams.height = mScreenHeight

        visibility = View.GONE

        FloatWindowHelper.addFloatView(context, this, mWindowLayoutParams)
    }

    /**
     * Fade-out step for hideFloatView; the attach check stops a late frame from touching a
     * detached view.
     */
    private fun applyAlphaAnimation(animation: ValueAnimator) {
        if (isAttachedToWindow) {
            alpha = animation.animatedValue as Float
        }
    }

    /**
     * Hit test in screen coordinates against the view's location and measured size, with inclusive
     * edges; a null view never matches.
     */
    private fun isTouchInsideView(v: View?, x: Float, y: Float): Boolean {
        v ?: return false
        val expandState = SubtitleViewManager.instance.expandState
        // An expanded card shifts the window, so the raw touch position is corrected by its offset
        val rawY = if (expandState.isExpanded) y - expandState.offsetY else y
        val loc = IntArray(2)
        v.getLocationOnScreen(loc)
        val left = loc[0]
        val top = loc[1]
        val right = left + v.measuredWidth
        val bottom = top + v.measuredHeight
        return rawY.toInt() in top..bottom && x >= left && x <= right
    }

    /**
     * Only writes visibility when it differs, so repeated calls cost no relayout.
     */
    private fun showView(v: View) {
        if (v.visibility != View.VISIBLE) {
            v.visibility = View.VISIBLE
        }
    }

    /**
     * Fade-in step for showFloatView, guarded by the same attach check as the fade-out.
     */
    private fun applyShowAlphaAnimation(animation: ValueAnimator) {
        if (isAttachedToWindow) {
            alpha = animation.animatedValue as Float
        }
    }

    /**
     * Pauses mDianAnim only while the tip is still visible, then hides the tip.
     */
    private fun hideNonContentTip() {
        if (mNonContentTipLayout.visibility == View.VISIBLE) {
            mDianAnim.pauseAnimation()
            mNonContentTipLayout.visibility = View.GONE
        }
    }

    /**
     * Sizes both scroll views to a whole number of text lines, e.g. lineHeight 60 gives 120 for
     * two lines and 60 for one. Reassigning layoutParams makes the views lay out again.
     */
    private fun setTwoLineMode(isTwoLine: Boolean) {
        mScrollView.layoutParams = mScrollView.layoutParams.apply {
            height = mTvVoiceText.lineHeight * if (isTwoLine) 2 else 1
        }
        mTranslateScrollView.layoutParams = mTranslateScrollView.layoutParams.apply {
            height = mTvTranslateText.lineHeight * if (isTwoLine) 2 else 1
        }
    }

    /**
     * A negative height is one of the MATCH_PARENT or WRAP_CONTENT constants, not a size, so the
     * measured height is used instead.
     */
    private fun getCurrentWindowHeight(): Int {
        return if (mWindowLayoutParams.height < 0) measuredHeight else mWindowLayoutParams.height
    }

    /**
     * Each click handler ends any drag first so the card stops following the finger before the
     * action runs.
     */
    private fun onFailTryClick(it: android.view.View) {
        AppLog.debug("FloatTextViewLayout", "setOnClickListener: mTvFailTry click")
        mDragAnimManager.endDrag()
        mFloatActionCallback?.onRetryClick()
    }

    private fun onCloseTipClick(it: android.view.View) {
        AppLog.debug("FloatTextViewLayout", "setOnClickListener: mCloseTip click")
        mDragAnimManager.endDrag()
        mFloatActionCallback?.onCloseClick()
    }

    /**
     * A tap on the failure area, the text area or the empty tip dismisses the card through
     * hideFloatView, which the click throttle can block.
     */
    private fun onFailLinearClick(it: android.view.View) {
        AppLog.debug("FloatTextViewLayout", "setOnClickListener: mFailLinear click")
        mDragAnimManager.endDrag()
        hideFloatView()
    }

    private fun onInvasionLinearClick(it: android.view.View) {
        AppLog.debug("FloatTextViewLayout", "setOnClickListener: mInvasionLinear click")
        mDragAnimManager.endDrag()
        hideFloatView()
    }

    private fun onNonContentTipClick(it: android.view.View) {
        AppLog.debug("FloatTextViewLayout", "setOnClickListener: mNonContentTipLayout click")
        mDragAnimManager.endDrag()
        hideFloatView()
    }

    /**
     * Switches between the text area and the placeholder according to whether mTvVoiceText holds
     * any characters.
     */
    private fun refreshEmptyState() {
        val scrollText = mTvVoiceText.text.toString()
        val empty = scrollText.isEmpty()
        AppLog.debug("FloatTextViewLayout", "checkContent, empty = $empty")
        // No text yet: the content area is replaced by the recognizing tip and its animation is
        // started.
        if (empty) {
            hideView(mInvasionLinear)
            mNonContentTip.text = getRecognizingText(mCallType)
            showView(mNonContentTipLayout)
            showView(mDianAnim)
            mDianAnim.playAnimation()
        } else {
            showView(mInvasionLinear)
            hideView(mNonContentTipLayout)
            hideNonContentTip()
        }
    }

    /**
     * Picks the recognizing text by call type: 4 and 5 give the call text, 7 the meeting text, and
     * anything else, null included, the system text.
     */
    private fun getRecognizingText(callType: Int?): String {
        val resId = when (callType) {
            5, 4
                -> com.coloros.accessibilityassistant.common.R.string.subtitle_recognizing_call

            7
                -> com.coloros.accessibilityassistant.common.R.string.subtitle_recognizing_meet

            else -> com.coloros.accessibilityassistant.common.R.string.subtitle_recognizing_system
        }
        // Both the single ellipsis character and three dots are removed, so "Recognizing…" becomes
        // "Recognizing".
        return ResourceUtils.getString(resId).replace("…", "").replace("...", "")
    }

    /**
     * Joins the rows of the second-to-last segment, a newline, then the rows of the last segment.
     * Segments with rows "Hi"+" there" and "ok" give "Hi there\nok", grey over 0..9 and white over
     * 9..11. An empty list returns an empty builder.
     */
    private fun buildSingleText(content: List<SpeechSegment>): SpannableStringBuilder {
        val result = SpannableStringBuilder()
        // Only the two newest segments are kept; anything older is dropped.
        if (content.size > 1) {
            content[content.size - 2].rows.forEach { r ->
                result.append(r.content)
            }
            result.append("\n")
            result.setSpan(mGreyColorSpan, 0, result.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        var start = result.length
        // With an empty list the early return gives back the still-empty builder.
        val last = content.lastOrNull() ?: return result
        last.rows.forEach { r ->
            result.append(r.content)
        }
        result.setSpan(mWhiteColorSpan, start, result.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return result
    }

    /**
     * Like buildSingleText, but fills two builders at once: each row's orginContent goes into the
     * first and its content into the second, so both lines keep the same segment layout and
     * colours.
     */
    private fun buildDualText(
        content: List<SpeechSegment>
    ): Pair<SpannableStringBuilder, SpannableStringBuilder> {
        val result = SpannableStringBuilder()
        val trans = SpannableStringBuilder()
        // Each row adds to both builders, so the newline and grey span mark the same segment in
        // both.
        if (content.size > 1) {
            content[content.size - 2].rows.forEach { r ->
                result.append(r.orginContent)
                trans.append(r.content)
            }
            result.append("\n")
            trans.append("\n")
            result.setSpan(mGreyColorSpan, 0, result.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            trans.setSpan(mGreyColorSpan, 0, trans.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        val resultStart = result.length
        val transStart = trans.length
        // An empty list returns two empty builders, which setRecognizeResult treats as no text.
        val last = content.lastOrNull() ?: return result to trans
        last.rows.forEach { r ->
            result.append(r.orginContent)
            trans.append(r.content)
        }
        result.setSpan(mWhiteColorSpan, resultStart, result.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        trans.setSpan(mWhiteColorSpan, transStart, trans.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return result to trans
    }

    /**
     * Only vertical travel from the down point counts toward the slop. The flag is never cleared
     * here, and every move still goes to the drag manager.
     */
    private fun handleMove(event: MotionEvent) {
        if (abs((event.rawY - mDownInfo.downY).toInt()) > mTouchSlop) {
            mIsTouchMoved = true
        }
        mDragAnimManager.onDrag(event)
    }

    private fun hideView(v: View) {
        if (v.visibility != View.GONE) {
            v.visibility = View.GONE
        }
    }

    /**
     * Fades the card out over 100ms, then hides it. A throttled click returns before any state
     * changes.
     */
    private fun hideFloatView() {
        if (ClickThrottle.isBlocked()) {
            AppLog.warn("FloatTextViewLayout", "hideFloatView(), isDuplicateClick")
            return
        }
        mIsAnimating = true
        // Cancelling the previous set first lets its cancel listener clear mIsAnimating before
        // this run sets it again.
        mSetAnimator?.cancel()
        val animList = mutableListOf<ValueAnimator>()
        animList.add(ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 100L
            addUpdateListener { anim -> applyAlphaAnimation(anim) }
            addListener(onStart = {
                if (isAttachedToWindow) {
                    // The window y is stored keyed by the screen height as a string, so each
                    // screen height keeps its own saved position.
                    SubtitlePrefDb.setFluidWindowPositionY(
                        ScreenUtils.getScreenHeight(context).toString(),
                        mWindowLayoutParams.y
                    )
                    mFloatActionCallback?.onFloatShown()
                }
            }, onEnd = {
                if (isAttachedToWindow) {
                    // Visibility goes to GONE only at the end, so the fade stays visible, and only
                    // while still attached.
                    visibility = View.GONE
                    mDragAnimManager.endDrag()
                }
            })
        })
        // The set wraps the single fade so the ease interpolator and the flag-clearing listener
        // apply to it.
        val set = AnimatorSet().apply {
            playTogether(*animList.toTypedArray())
            interpolator = COUIEaseInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // End and cancel both clear the flag, so an interrupted fade never leaves touches
                // treated as animating.
                override fun onAnimationEnd(animation: Animator) { mIsAnimating = false }
                override fun onAnimationCancel(animation: Animator) { mIsAnimating = false }
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        mSetAnimator = set
        set.start()
    }

    /**
     * Updates only the tip's text, not its visibility: the recognizing text while nothing is
     * recognized, blank otherwise.
     */
    fun refreshNonContentTip() {
        val scrollText = mTvVoiceText.text.toString()
        mNonContentTip.text = if (scrollText.isEmpty()) {
            getRecognizingText(mCallType)
        } else {
            ""
        }
    }

    /**
     * Stores the call type for later tips. If no text has arrived yet it also shows the tip with
     * matching wording and starts the animation.
     */
    fun setCallType(callType: Int?, isVertical: Boolean) {
        val textEmpty = mTvVoiceText.text.isNullOrEmpty()
        AppLog.debug("FloatTextViewLayout", "setCallType $callType, textEmpty = $textEmpty")
        mCallType = callType
        if (mTvVoiceText.text.isNullOrEmpty()) {
            showView(mNonContentTipLayout)
            mNonContentTip.text = getRecognizingText(mCallType)
            mDianAnim.playAnimation()
        }
    }

    /**
     * The value is applied with TypedValue.COMPLEX_UNIT_DIP to all five text views.
     */
    fun setTextSizeSp(px: Int, isVertical: Boolean) {
        mTvVoiceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px.toFloat())
        mTvTranslateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px.toFloat())
        mNonContentTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px.toFloat())
        mTvFailTry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px.toFloat())
        mErrorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px.toFloat())

        // Text size changes lineHeight, so the scroll view heights from setTwoLineMode are
        // recomputed before scrolling to the newest line.
        setTwoLineMode(isVertical)
        mScrollView.scheduleScrollToBottom()
        mTranslateScrollView.scheduleScrollToBottom()
    }

    /**
     * Renders recognized segments either as original plus translation or as a single line, then
     * updates the empty placeholder.
     */
    fun setRecognizeResult(content: List<SpeechSegment>, isVertical: Boolean) {
        // While the failure layout is shown, incoming results are dropped so the error stays on
        // screen.
        if (mFailLinear.visibility == View.VISIBLE) {
            return
        }
        // Any exception while building or setting text is logged and swallowed, leaving the
        // previous text in place.
        runCatching {
            val englishVoice = content.lastOrNull()
            // Two-line mode needs two-language support and a last segment whose enabled flag is
            // false; otherwise the single-line path is used.
            if (SubtitlePrefDb.isTwoLanguageSupported() && englishVoice != null && !englishVoice.enabled) {
                showView(mTranslateScrollView)
                val (origin, translate) = buildDualText(content)
                // If either side is empty, both are cleared with plain text rather than animated,
                // so the two lines never show mismatched content.
                if (origin.isEmpty() || translate.isEmpty()) {
                    mTvVoiceText.text = ""
                    mTvTranslateText.text = ""
                } else {
                    mTvVoiceText.setAnimateText(origin)
                    mTvTranslateText.setAnimateText(translate)
                }
                mScrollView.scheduleScrollToBottom()
                mTranslateScrollView.scheduleScrollToBottom()
            } else {
                hideView(mTranslateScrollView)
                val result = buildSingleText(content)
                if (result.isEmpty()) {
                    mTvVoiceText.text = ""
                } else {
                    mTvVoiceText.setAnimateText(result)
                }
                mScrollView.scheduleScrollToBottom()
            }
            // Runs after the text is set because it decides visibility from the text that is now
            // present.
            refreshEmptyState()
        }.onFailure {
            AppLog.warn("FloatTextViewLayout", "setRecognizeResult error: $it")
        }
    }

    /**
     * Shows or hides the loading animation with a blank tip, but only when some text already
     * exists; with no text refreshEmptyState owns the placeholder.
     */
    fun showDotLoading(show: Boolean) {
        val contentEmpty = mTvVoiceText.text.toString().isEmpty()
        AppLog.info("FloatTextViewLayout", "showDotLoading $show, contentEmpty = $contentEmpty")
        if (contentEmpty) {
            return
        }
        // Showing loading hides both the failure layout and the text area so only the animation is
        // visible.
        if (show) {
            mFailLinear.visibility = View.GONE
            mInvasionLinear.visibility = View.GONE
            mNonContentTipLayout.visibility = View.VISIBLE
            mNonContentTip.text = ""
            mDianAnim.playAnimation()
        } else {
            mDianAnim.pauseAnimation()
            mNonContentTipLayout.visibility = View.GONE
        }
    }

    /**
     * Picks the card height, clamps posY between the margins, moves the window there and fades it
     * in over 267ms.
     */
    fun showFloatView(posY: Int, isVertical: Boolean) {
        // Cancelling a running show and ending any drag first stops an earlier fade or fling from
        // moving the window after the new position is set.
        mShowAnimator?.cancel()
        mDragAnimManager.endDrag()
        val languageChanged = SubtitlePrefDb.isLanguageChanged()
        // Height comes from two choices: wide or narrow layout, and whether the language setting
        // changed. This gives 30 or 66dp when wide and 62 or 138dp when narrow.
        mHeight = if (mWideScreen) {
            if (languageChanged) {
                DimenUtils.getDimenPx(this, R.dimen.dp_66)
            } else {
                DimenUtils.getDimenPx(this, R.dimen.dp_30)
            }
        } else {
            if (languageChanged) {
                DimenUtils.getDimenPx(this, R.dimen.dp_138)
            } else {
                DimenUtils.getDimenPx(this, R.dimen.dp_62)
            }
        }

        // Same centred clamp as the constructor, now with the height chosen above.
        val bottom = (mScreenHeight - mHeight) / 2 - mBottomMargin
        val top = -(mScreenHeight - mHeight) / 2 + mTopMargin
        mLastY = posY
        if (posY > bottom) {
            mLastY = bottom
        }

        if (mLastY < top) {
            mLastY = top
        }

        // Set before the window moves so an ACTION_DOWN during the fade does not set
        // mIsDownOutside.
        mIsAnimating = true
        mWindowLayoutParams.y = mLastY
        mWindowLayoutParams.x = 0
        mWindowLayoutParams.width = mWidth
        visibility = View.VISIBLE
        // The window is placed and made visible before the fade starts, so the first frame is at
        // the final position at alpha 0.
        mWindowManager.updateViewLayout(this, mWindowLayoutParams)
        mShowAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 267L
            interpolator = COUIEaseInterpolator()
            addUpdateListener { anim -> applyShowAlphaAnimation(anim) }
            // Line mode and scroll position are applied as the fade starts, when the view is
            // visible and can lay out.
            addListener(onStart = {
                setTwoLineMode(isVertical)
                mScrollView.scheduleScrollToBottom()
                mTranslateScrollView.scheduleScrollToBottom()
            }, onEnd = {
                mIsAnimating = false
            }, onCancel = {
                mIsAnimating = false
            })
        }
        mShowAnimator?.start()
    }

    /**
     * Applies the line mode only when it changed, then shows or hides the translation area by the
     * two-language setting and refreshes the placeholder.
     */
    fun setShowTranslate(isTwoLine: Boolean) {
        if (mLastIsVertical != isTwoLine) {
            mLastIsVertical = isTwoLine
            setTwoLineMode(isTwoLine)
        }
        if (SubtitlePrefDb.isTwoLanguageSupported()) {
            showView(mTranslateScrollView)
        } else {
            hideView(mTranslateScrollView)
        }
        refreshEmptyState()
    }

    /**
     * Records where a physics-driven move stopped, so the next clamp or save starts from there.
     */
    override fun onAnimationEnd(animation: BaseBehavior) {
        if (isAttachedToWindow) {
            mLastY = animation.transform.y.toInt()
            AppLog.debug("FloatTextViewLayout", "onAnimationEnd: mLastY = $mLastY")
        }
    }

    /**
     * Moves the window to the physics y on each frame, calling updateViewLayout only when the
     * integer y actually changed.
     */
    override fun onAnimationUpdate(animation: BaseBehavior) {
        val y = animation.transform.y.toInt()
        if (isAttachedToWindow && mWindowLayoutParams.y != y) {
            mWindowLayoutParams.y = y
            mWindowManager.updateViewLayout(this, mWindowLayoutParams)
        }
    }

    /**
     * Stops both fades and any drag so no animator or physics callback keeps running after the
     * view leaves its window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mShowAnimator?.cancel()
        mSetAnimator?.cancel()
        mDragAnimManager.endDrag()
    }

    /**
     * Decides whether the card takes a gesture for dragging or leaves it to the clickable
     * children, using raw screen coordinates throughout.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let { event ->
            val x = event.rawX
            val y = event.rawY
            when (event.action) {
                // Records the start of the gesture, stops any running fling, rebuilds the drag
                // bounds from the current mHeight and starts a drag from the window's current
                // position.
                MotionEvent.ACTION_DOWN -> {
                    mDownInfo.downX = event.rawX
                    mDownInfo.downY = event.rawY
                    mDownInfo.lastX = mWindowLayoutParams.x
                    mDownInfo.lastY = mWindowLayoutParams.y
                    mDownInfo.lastHeight = getCurrentWindowHeight()
                    // This flag is set only when the down arrives while no fade is running.
                    if (!mIsAnimating) {
                        mIsDownOutside = true
                    }
                    if (mDragAnimManager.isMoving()) {
                        mDragAnimManager.stopPhysics()
                    }
                    mDragBounds.set(
                        -mScreenWidth / 2F,
                        -(mScreenHeight - mHeight) / 2F + mTopMargin,
                        mScreenWidth / 2F,
                        (mScreenHeight + mHeight) / 2F - mBottomMargin
                    )

                    mMoveInfo.lastX = mWindowLayoutParams.x
                    mMoveInfo.lastY = mWindowLayoutParams.y
                    mMoveInfo.lastHeight = mHeight
                    mDragAnimManager.beginDrag(event.rawX, event.rawY, mMoveInfo, mDragBounds, event)
                    // Returning false lets the children still get the down, so taps on buttons
                    // keep working.
                    return false
                }

                // Once the slop is passed the gesture is intercepted, children get a cancel and
                // the following moves arrive in onTouchEvent.
                MotionEvent.ACTION_MOVE -> {
                    handleMove(event)
                    return mIsTouchMoved
                }

                MotionEvent.ACTION_CANCEL -> {
                    mIsTouchMoved = false
                    mDragAnimManager.endDrag()
                }

                // A tap without movement that lands on one of the five clickable views is left to
                // that view's click listener; anything else falls through to the default handling.
                MotionEvent.ACTION_UP -> {
                    mDragAnimManager.endDrag()
                    if (!mIsTouchMoved && isTouchInsideView(mTvFailTry, x, y)) {
                        return false
                    }
                    if (!mIsTouchMoved && isTouchInsideView(mInvasionLinear, x, y)) {
                        return false
                    }
                    if (!mIsTouchMoved && isTouchInsideView(mNonContentTipLayout, x, y)) {
                        return false
                    }
                    if (!mIsTouchMoved && isTouchInsideView(mCloseTip, x, y)) {
                        return false
                    }
                    if (!mIsTouchMoved && isTouchInsideView(mFailLinear, x, y)) {
                        return false
                    }
                    // Reset only on the fall-through path; the early returns above leave the flag
                    // as it is.
                    mIsTouchMoved = false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Handles the gesture once intercepted or when no child consumed it: moves are always consumed
     * and keep driving the drag.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_MOVE -> {
                handleMove(event)
                return true
            }

            MotionEvent.ACTION_DOWN -> mIsTouchMoved = false
            // On release the drag ends, the moved flag resets and the window's current y becomes
            // the settled position.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                mDragAnimManager.endDrag()
                mIsTouchMoved = false
                mLastY = mWindowLayoutParams.y
            }
        }
        return super.onTouchEvent(event)
    }

    fun setFloatBgAlpha(alpha: Float) {
        mTvVoiceText.setBgAlpha(alpha)
        mTvTranslateText.setBgAlpha(alpha)
        // Drawable alpha is an int, so the float goes through SubtitleStyle's toAlphaValue for
        // the two background layouts. The text views take the float directly.
        val bgAlpha = with(SubtitleStyle) { alpha.toAlphaValue() }
        mNonContentTipLayout.background.alpha = bgAlpha
        mFailLinear.background.alpha = bgAlpha
    }

    /**
     * True re-evaluates text versus placeholder; false hides both the text area and the
     * placeholder.
     */
    fun setShowContent(showContent: Boolean) {
        if (showContent) {
            refreshEmptyState()
        } else {
            hideView(mInvasionLinear)
            hideNonContentTip()
        }
    }

    /**
     * Removes the window synchronously. A failure, such as the view not being attached, is only
     * logged, and the physics is released either way.
     */
    fun dismissImmediate() {
        runCatching {
            mWindowManager.removeViewImmediate(this)
        }.onFailure {
            AppLog.error("FloatTextViewLayout", "dismissImmediate(), remove this error")
        }
        mDragAnimManager.releasePhysics()
    }

    /**
     * Events the card reports to its owner: retry and close from the failure and close buttons,
     * and onFloatShown from the start of hideFloatView.
     */
    interface FloatActionCallback {
        fun onRetryClick()
        fun onCloseClick()
        fun onFloatShown()
    }

    companion object {
    }
}
