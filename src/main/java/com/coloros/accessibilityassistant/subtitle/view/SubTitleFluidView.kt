/*
 * Shows live subtitles in a resizable, draggable floating card built from two overlay windows: a
 * full-screen ProxyDrawView and this view, whose window x and y are offsets from the screen
 * centre. Children are painted only when ProxyDrawView.onDraw sets needsDraw and draws this view
 * onto its own canvas at the card position, so every move or resize updates mWindowLayoutParams
 * and then invalidates the proxy. dispatchTouchEvent snapshots dragState and picks a corner side;
 * onTouchEvent then drags through mDragAnimManager, whose callbacks move the window, or resizes
 * through handleDragMove. setVerticalState must run before show, since it sets the initial
 * geometry and drag limits.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.resources.R as AikitR
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.repository.SubtitleStyle
import com.coloros.accessibilityassistant.repository.NoteSaveDataQueryManager
import com.coloros.accessibilityassistant.repository.SubtitleDataPool
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.VoipScenesManager
import com.coloros.accessibilityassistant.subtitle.SubtitleReporter
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleServiceProxy
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleWorkManager
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.SummaryPageManager
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.subtitle.note.SubtitleNoteSaver
import com.coloros.accessibilityassistant.subtitle.view.custom.FloatTextViewLayout
import com.coloros.accessibilityassistant.support.KeyEventWatcher
import com.coloros.accessibilityassistant.utils.FoldModeUtils
import com.coloros.accessibilityassistant.utils.DimenUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.NoteAppChecker
import com.coloros.accessibilityassistant.utils.ScreenShotTool
import com.coloros.accessibilityassistant.utils.ScreenStateUtil
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.TimeUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.cardview.COUICardView
import com.garberex.component.responsiveui.ResponsiveUIModel
import com.garberex.component.responsiveui.window.WindowWidthSizeClass
import com.oplus.physicsengine.engine.AnimationListener
import com.oplus.physicsengine.engine.AnimationUpdateListener
import com.oplus.physicsengine.engine.BaseBehavior
import floatwindow.FloatWindowHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import notepage.NotePage
import notepage.NotePageRegistry
import split.SplitScreenHelper
import com.coloros.accessibilityassistant.utils.animateScaleDown
import com.coloros.accessibilityassistant.utils.animateScaleUp
import kotlin.math.abs

/**
 * Implements LifecycleOwner so that flows started on attach stop on detach. It also receives the
 * physics callbacks that setVerticalState registers through mDragAnimManager.addListeners. isFirst
 * makes initViews prepare the corner layout on attach, and isImmersive makes setVerticalState
 * start in the collapsed state.
 */
open class SubTitleFluidView(
    context: Context,
    private val isFirst: Boolean,
    private val isImmersive: Boolean
) : SubTitleBaseView(context), LifecycleOwner,
    FluidSettingPage.LanguageConfirmListener, AnimationListener, AnimationUpdateListener {

    /**
     * Moved to CREATED in onAttachedToWindow and to DESTROYED in onDetachedFromWindow. That
     * cancels the flow collectors launched on attach and the corner blink started with
     * lifecycleScope.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    /** 用来绘制界面的Window */
    private val mWindowLayoutParams by lazy {
        // Every resize, move and animation changes this one params object and then calls
        // updateViewLayout. Gravity is CENTER, so x and y are offsets of the card centre from the
        // screen centre. Width and height start as MATCH_PARENT and WRAP_CONTENT, both negative,
        // which is why currentWindowWidth and currentWindowHeight fall back to measured sizes.
        createWindowLayoutParams()
    }

    /** 底部proxy所在的Window */
    private val mProxyWindowLayoutParams by lazy {
        // This is the full-screen proxy window; show() overwrites its width and height with the
        // screen size before adding it.
        createLayoutParams(1)
    }

    /** 填充容器LayoutParams */
    private val mRootViewLayoutParams by lazy {
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /** 填充容器 */
    private val mRootView by lazy {
        // Inflated without a parent. initViews adds it before any lazy requireViewById below is
        // read, and those lookups search this view's children, so reading one of them earlier
        // would fail.
        LayoutInflater.from(context).inflate(R.layout.subtitle_view_vertical_fluid, null) as FrameLayout
    }

    /**
     * Captured once at construction and used by show, getInnerPosition, the drag bounds and the
     * proxy translation; setVerticalState reads the screen size again on its own.
     */
    private var screenHeight = ScreenUtils.getScreenHeight(context)

    private var screenWidth = ScreenUtils.getScreenWidth(context)

    /** 底部proxy，draw方法替身 */
    private val mProxyDrawView by lazy {
        ProxyDrawView(context)
    }

    /**
     * Only ProxyDrawView.onDraw sets this, right before it calls draw, and dispatchDraw clears it.
     * As a result the children render on the proxy canvas and not in a separate pass of this
     * window.
     */
    private var needsDraw = false

    /** 是否显示底部工具栏 */
    private var isToolBarShown = true

    /** 是否进入动画中 */
    private var isAnimating = false

    /**
     * True from the first corner-resize move until up or cancel. Meanwhile onAnimationUpdate skips
     * physics positions, so the resize and the physics do not fight over x and y.
     */
    private var isWindowDragging = false

    private var isOffline = GlobalRecordManager.recorder.isUserOfflineModel()

    /**
     * Tolerance added in isNearTop and isNearBottom, so a card that stops a few pixels short of a
     * limit still counts as touching it.
     */
    private val dragMargin = DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.dp_3)

    /** 字幕视图 */
    private val mAutoTextView: AutoTextView by lazy {
        requireViewById<AutoTextView>(R.id.auto_text).apply {
            // The first argument is true only for the SubTitleHorizontalView subclass.
            initialize(this@SubTitleFluidView is SubTitleHorizontalView, mRootView)
            mTextSize = SubtitleStyle.instance.fontSize
        }
    }

    /** 底部操作栏 */
    private val mBottomBar: SubtitleBottomBar by lazy {
        requireViewById<SubtitleBottomBar>(R.id.bottom_bar)
    }

    /** 左下角分屏按钮 */
    internal val mEnterSplitBtn: ImageView by lazy { requireViewById<ImageView>(R.id.splitBtn) }

    /** 右下角收起按钮 */
    private val mEnterShrinkBtn: View by lazy { requireViewById<View>(R.id.sub_title_show_more) }

    private val mEnterSubtitleSettingBtn: View by lazy { requireViewById<View>(R.id.subtitle_setting_float_enter) }

    /** 冒泡状态源语言 */
    private val mLanguageSettingSource: TextView by lazy { requireViewById<TextView>(R.id.setting_source) }

    /** 冒泡状态目标语言 */
    private val mLanguageSettingTarget: TextView by lazy { requireViewById<TextView>(R.id.setting_target) }

    /** 冒泡状态语言切换标志 */
    private val mLanguageSettingImage: ImageView by lazy { requireViewById<ImageView>(R.id.image_trans) }

    /** 底部长横杠 */
    private val mDragBarBtn: ImageView by lazy { requireViewById<ImageView>(R.id.sub_title_drag_bar) }

    private val mCoverLay: View by lazy { requireViewById<View>(R.id.coverLay) }

    private val mPictureFrameLayout: ViewGroup by lazy { requireViewById<ViewGroup>(R.id.pictureFrameLayout) }

    /**
     * This is the collapsed form of the card. playHideAnimation shows it while the card shrinks,
     * and its onFloatShown callback expands the card again through unFoldAnim(true).
     */
    private val mLinearInvasion by lazy {
        FloatTextViewLayout(context)
    }

    /** 底部左右下角分屏和收起按钮 */
    private val mSwitchControlLay: View by lazy { requireViewById<View>(R.id.controlLay) }

    private val mCropLayout: View by lazy { requireViewById<View>(R.id.cropLay) }

    private val mCardLayout: COUICardView by lazy { requireViewById<COUICardView>(R.id.cardLay) }

    /** 四个角视图 */
    private val mCornersLayout: CornsViewLayout by lazy { requireViewById<CornsViewLayout>(R.id.cornsLay) }

    private val mLeftCornersLayout: ImageView by lazy { requireViewById<ImageView>(R.id.round_corner_left) }

    private val mRightCornersLayout: ImageView by lazy { requireViewById<ImageView>(R.id.round_corner_right) }

    /**
     * Set on ACTION_DOWN only when no show or hide animation is running; onTouchEvent ignores
     * every move while it is false.
     */
    private var isDragging = false

    private val mKeyEventWatcher by lazy {
        KeyEventWatcher()
    }

    private var minOffset = 0f

    private var maxOffset = 0f

    private var lastWindowX = 0

    private var isAppNameReported = false

    /**
     * LEFT or RIGHT when the down lands in a bottom corner square of side cornerWidth, which
     * routes moves to handleDragMove. NONE routes moves to the physics drag instead.
     */
    private var dragSide: DockSide = DockSide.NONE

    /**
     * Measured in a post after layout; while it is still 0, dispatchTouchEvent picks no corner
     * side.
     */
    private var cornerWidth = 0

    /**
     * Holds the raw touch position and the window x, y, width and height, taken on ACTION_DOWN and
     * in setVerticalState. handleDragMove derives each new size from this snapshot rather than
     * from the previous move, so rounding does not build up.
     */
    private val dragState = WindowPosition(0.0f, 0.0f, 0, 0, 0, 0)

    // 窗口最小宽度限制
    private val minWindowWidth = DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.subtitle_window_min_width)

    // 窗口最小高度
    private val mWindowMinHeight: Int by lazy {
        // Lazy and cached on first read, so the value follows isVertical as it stood at that
        // moment. setVerticalState sets isVertical on its first line, before it reads this.
        if (isVertical) {
            DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.subtitle_window_min_height)
        } else {
            DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.subtitle_window_min_height_large)
        }
    }

    private val mWindowDefaultHeight: Int by lazy {
        if (isVertical) {
            DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.subtitle_window_default_height)
        } else {
            DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.subtitle_window_two_language_min_height)
        }
    }

    /**
     * Horizontal gap kept from each screen edge. In the position checks below, bottomSpace limits
     * how far y may go negative and topSpace how far y may go positive.
     */
    private val edgeMargin = DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.dp_6)

    private val bottomSpace = DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.dp_40)

    /**
     * setVerticalState replaces this with dp_4 plus the status bar height on tablets, in vertical
     * state and on fold screens.
     */
    private var topSpace = DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.dp_20)

    private val mVibratorHelper by lazy {
        VibratorHelper(context)
    }

    /**
     * Set by handleDragMove. The size is saved on up, cancel or outside only while this is set,
     * and the flag is reset after each of those events and on every down.
     */
    private var windowMoved = false

    private var isVertical = false

    /**
     * Read lazily. setCardLayoutLine(false) in initViews reads it before any active border can
     * replace the background, so it holds the layout's original drawable.
     */
    private val mCardBackgroundDrawable: Drawable? by lazy {
        mCardLayout.background
    }

    private val mPanelContainer: LinearLayout by lazy { requireViewById<LinearLayout>(R.id.panelContainer) }

    private val mFluidSettingPage by lazy {
        FluidSettingPage(context)
    }

    private val mResponsiveUIModel by lazy {
        ResponsiveUIModel(context, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context))
    }

    private val mHorizontalSpace: Int by lazy {
        AccessibilityApplication.getContext().resources.getDimensionPixelSize(R.dimen.dp_20)
    }

    private val mVerticalSpace: Int by lazy {
        AccessibilityApplication.getContext().resources.getDimensionPixelSize(R.dimen.dp_40)
    }

    /** 显示动画集 */
    private var showAnimSet: AnimatorSet? = null

    /** 隐藏动画集 */
    private var hideAnimSet: AnimatorSet? = null

    /**
     * Limits handed to mDragAnimManager. They are rebuilt from the screen size and the window size
     * at drag start and in setVerticalState.
     */
    private val windowBounds = RectF()

    private val mDragAnimManager by lazy { FloatDragAnimManager() }

    private var touchSlop = 0

    private var isDragStarted = false

    private var languageReceiver: BroadcastReceiver? = null

    /**
     * No replay, one extra slot and DROP_OLDEST: tryEmit from the receiver never fails and keeps
     * only the latest pending intent. The collector in onAttachedToWindow debounces by 500 ms, so
     * a burst of broadcasts is handled once.
     */
    private val toolbarEventFlow =
        MutableSharedFlow<Intent?>(0, 1, BufferOverflow.DROP_OLDEST)

    /**
     * Holds the corner blink job. A new blink cancels the old one, and hiding or detaching cancels
     * it too.
     */
    private var saveJob: Job? = null

    /**
     * Replaced with the display refresh rate in init and used by postUpdateLanguageWidth. At 120
     * Hz the delay is 1000 / 120 = 8 ms after truncation.
     */
    private var refreshRate = 1f

    private var isZhLanguage = true

    /**
     * While true, dispatchTouchEvent passes nothing to children and returns false; up and cancel
     * clear it.
     */
    private var isMultiTouch = false

    init {
        // The locale flag and refresh rate are set first because initViews starts
        // setLanguageSettingText, which reads isZhLanguage.
        updateLanguageConfig()
        refreshRate = mWindowManager.defaultDisplay.refreshRate
        initViews()
    }

    private val autoHideRunnable = Runnable {
    }

    /** 保存笔记超时后隐藏遮罩 */
    private val coverTimeoutRunnable = Runnable {
        // showProcessBar posts this with a 120000 ms delay. It hides the cover only if the view is
        // still attached, and logs instead of throwing on failure.
        AppLog.debug(TAG, "saveNoteTimeOut")
        runCatching {
            if (isAttachedToWindow) {
                mCoverLay.visibility = GONE
            }
        }.exceptionOrNull()?.let {
            AppLog.debug(TAG, "saveNoteTimeOut,error")
        }
    }

    /**
     * 重置PictureFrameLayout内的截图布局大小
     * @param width 宽度
     * @param height 高度
     */
    private fun resizePictureFrame(width: Int, height: Int) {
        // The frame size is the window size less mHorizontalSpace and mVerticalSpace: a 600 by 300
        // window with spaces of 60 and 120 px gives 540 by 180. Smaller windows return early, so
        // no negative size is ever set.
        if (width < mHorizontalSpace || height < mVerticalSpace) {
            return
        }
        val frameWidth = width - mHorizontalSpace
        val frameHeight = height - mVerticalSpace
        mPictureFrameLayout.updateLayoutParams<ViewGroup.LayoutParams> {
            this.width = frameWidth
            this.height = frameHeight
        }
        mAutoTextView.updatePicturePreview(frameWidth, frameHeight)
    }

    private fun stopSubtitleData() {
        // Called from onDetachedFromWindow so that pending subtitle data is written when the card
        // goes away.
        NoteSaveDataQueryManager.saveAllData()
    }

    /**
     * 设置rootView长宽
     * @param width 宽
     * @param height 高
     */
    private fun resizeRootView(width: Int, height: Int) {
        // A value of -1 means leave that dimension unchanged. Because MATCH_PARENT is also -1,
        // this method cannot set that value.
        val layoutParams = mRootView.layoutParams
        if (width != -1) {
            layoutParams.width = width
        }
        if (height != -1) {
            layoutParams.height = height
        }
        mRootView.layoutParams = layoutParams
    }

    /**
     * 四个角闪烁提示
     */
    private suspend fun runCornersBlink(interval: Long, times: Int) {
        // Each round waits, presses both corners using the same calls the left and right corner
        // handlers make, waits again and releases them. With 500 ms and 2 rounds this lasts about
        // 2 seconds. Being suspend, it stops between steps when saveJob is cancelled.
        for (i in 1..times) {
            delay(interval)
            mCornersLayout.setCornsState(true, true)
            mCornersLayout.setCornsState(true, false)
            delay(interval)
            mCornersLayout.setCornsState(false, true)
            mCornersLayout.setCornsState(false, false)
        }
    }

    private fun moveWindow(x: Int, y: Int) {
        // Returns early when detached, so updateViewLayout is never called for a view the window
        // manager does not hold. The proxy is invalidated after the move because it paints the
        // card at the new offset.
        if (!isAttachedToWindow) {
            return
        }
        mWindowLayoutParams.x = x
        mWindowLayoutParams.y = y
        mWindowManager.updateViewLayout(this, mWindowLayoutParams)
        mProxyDrawView.invalidate()
    }

    /**
     * 窗口编辑提示
     */
    private fun showCornerHint() {
        // The blink runs only on the very first show. The flag is cleared at once, so later shows
        // skip the blink even if this one is cancelled.
        val prefDb = SubtitlePrefDb
        // 第一次显示悬浮窗
        if (prefDb.isSubtitleFirstShow()) {
            saveJob?.cancel()
            saveJob = lifecycleScope.launch {
                runCornersBlink(500L, 2)
            }
            prefDb.setSubtitleFirstShow(false)
        }
    }

    /**
     * 重置窗口宽高
     * @param width 宽
     * @param height 高
     */
    private fun resizeWindow(width: Int, height: Int) {
        // Follows the same -1 rule as resizeRootView; callers resize the root view as well so its
        // layout matches the window.
        if (!isAttachedToWindow) {
            return
        }
        if (width != -1) {
            mWindowLayoutParams.width = width
        }
        if (height != -1) {
            mWindowLayoutParams.height = height
        }
        mWindowManager.updateViewLayout(this, mWindowLayoutParams)
        mProxyDrawView.invalidate()
    }

    private fun buildErrorText(errorCode: Int): SpannableStringBuilder {
        // errorCode is a string resource id, and 0 or below means no network. For other ids the
        // literal placeholders "%1$s" and "s$1%" are removed, so the text shows without format
        // arguments.
        val errorText = if (errorCode <= 0) {
            context.getString(CommonR.string.no_network)
        } else {
            context.getString(errorCode).replace("%1\$s", "").replace("s\$1%", "")
        }
        return SpannableStringBuilder(errorText)
    }

    private fun calcWindowWidth(
        screenWidth: Int,
        responsiveUIModel: ResponsiveUIModel
    ): Int {
        // Medium width reserves 2 grid columns and Expanded reserves 4, centring the rest; every
        // other class uses the screen width less both edge margins. Example: 12 Expanded columns
        // give a span of 8 starting at column 2, that is the width of columns 2 to 9. A compact
        // 1080 px screen with an 18 px margin gives 1044.
        val columnCount: Int = responsiveUIModel.columnCount()
        val windowWidthSizeClass: WindowWidthSizeClass =
            responsiveUIModel.windowSizeClass().windowWidthSizeClass
        val reserved: Int
        if (windowWidthSizeClass == WindowWidthSizeClass.Medium) {
            reserved = 2
        } else if (windowWidthSizeClass != WindowWidthSizeClass.Expanded) {
            return screenWidth - edgeMargin * 2
        } else {
            reserved = 4
        }
        val span = columnCount - reserved
        val start = (columnCount - span) / 2
        return responsiveUIModel.width(start, span + start - 1)
    }

    private fun recordInnerPosition() {
        // Writes to the companion field, so the saved position is shared by all instances.
        savedInnerPosition = getInnerPosition()
    }

    private fun handleDragMove(event: MotionEvent) {
        // A corner resize first stops any fling, so physics updates do not move the card while it
        // is being resized.
        if (mDragAnimManager.isMoving()) {
            mDragAnimManager.stopFling()
        }
        isWindowDragging = true
        val dragOffsetX = (event.rawX - dragState.downX).toInt()
        val dragOffsetY = (event.rawY - dragState.downY).toInt()
        // Width grows as the pointer moves away from the anchored side: on LEFT a move of -40 px
        // adds 40 px, and on RIGHT a move of +40 px does.
        var newWidth: Int = dragState.lastWidth + (if (dragSide != DockSide.RIGHT) -dragOffsetX else dragOffsetX)
        // Only downward moves grow the height; the top edge stays put because y shifts down by
        // half the change below.
        var newHeight: Int = dragState.lastHeight + dragOffsetY
        // Each bound passes its own id (1, 2, 4, 8) to the vibrator helper, so every limit is
        // tracked apart. clearFlag is called as soon as the size leaves that limit.
        if (newWidth < minWindowWidth) {
            mVibratorHelper.scaleVibrate(1)
            newWidth = minWindowWidth
        } else {
            mVibratorHelper.clearFlag(1)
        }
        // The upper width limit is the proxy width less both edge margins. The proxy is full
        // screen, so this is the usable screen width.
        if (newWidth > mProxyDrawView.measuredWidth - edgeMargin * 2) {
            mVibratorHelper.scaleVibrate(2)
            newWidth = mProxyDrawView.measuredWidth - edgeMargin * 2
        } else {
            mVibratorHelper.clearFlag(2)
        }
        if (newHeight < mWindowMinHeight) {
            mVibratorHelper.scaleVibrate(4)
            newHeight = mWindowMinHeight
        } else {
            mVibratorHelper.clearFlag(4)
        }
        // Height may not exceed the proxy height less the top and bottom gaps.
        if (newHeight > mProxyDrawView.measuredHeight - bottomSpace - topSpace) {
            mVibratorHelper.scaleVibrate(8)
            newHeight = mProxyDrawView.measuredHeight - bottomSpace - topSpace
        } else {
            mVibratorHelper.clearFlag(8)
        }
        // x is a centre offset, so it moves by half the width change toward the dragged side,
        // keeping the opposite edge fixed. Example: lastWidth 600 and lastX 0 with a LEFT drag to
        // 640 give newX -20, and the right edge stays at 300.
        var newX = dragState.lastX + (newWidth - dragState.lastWidth) / 2 * (if (dragSide == DockSide.RIGHT) 1 else -1)
        var newY = dragState.lastY + (newHeight - dragState.lastHeight) / 2
        // This is the horizontal room left on each side for the centre. Past it, the previous
        // width and x are kept, so the card stops growing instead of sliding off screen.
        val screenSpaceX = (mProxyDrawView.measuredWidth - newWidth) / 2 - edgeMargin

        if (newX < -screenSpaceX) {
            newX = mWindowLayoutParams.x
            newWidth = mWindowLayoutParams.width
        } else if (newX > screenSpaceX) {
            newX = mWindowLayoutParams.x
            newWidth = mWindowLayoutParams.width
        }
        // The same freeze applies vertically. A negative y beyond the room left by bottomSpace, or
        // a positive y whose lower edge passes the topSpace limit, keeps the previous height and
        // y.
        if (newY < 0) {
            if (newY < -((mProxyDrawView.measuredHeight - mWindowMinHeight) / 2 - bottomSpace)) {
                newY = mWindowLayoutParams.y
                newHeight = mWindowLayoutParams.height
            }
        } else if (newY > (mProxyDrawView.measuredHeight - newHeight) / 2 - topSpace) {
            newY = mWindowLayoutParams.y
            newHeight = mWindowLayoutParams.height
        }
        // The root view, window and picture frame are resized before the move so all three stay
        // the same size; the language labels are resized a frame later.
        windowMoved = true
        resizeRootView(newWidth, newHeight)
        resizeWindow(newWidth, newHeight)
        resizePictureFrame(newWidth, newHeight)
        moveWindow(newX, newY)
        postUpdateLanguageWidth()
    }

    /**
     * 隐藏浮窗动画
     */
    private fun playHideAnimation() {
        // lastWindowX keeps the x from before collapsing. windowY and height are captured once, so
        // each frame computes from the start values and the shifts do not compound.
        lastWindowX = mWindowLayoutParams.x
        val windowY = mWindowLayoutParams.y
        val height = mWindowLayoutParams.height
        // 高度及透明度动画
        val alphaAnim = ValueAnimator.ofFloat(1.0f, 0.0f)
        alphaAnim.duration = 433L
        alphaAnim.interpolator = COUIMoveEaseInterpolator()
        alphaAnim.addUpdateListener { a ->
            onHideAnimUpdate(this, height, windowY, a)
        }
        // Its value is unused; only its end callback matters. That callback saves the Y and shows
        // the float view after 100 ms, while the card keeps shrinking for 433 ms.
        val yTransformAnim = ValueAnimator.ofFloat(0.0f, 1.0f)
        yTransformAnim.duration = 100L
        yTransformAnim.interpolator = COUIMoveEaseInterpolator()
        yTransformAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                if (isAttachedToWindow) {
                    var positionY = windowY
                    // When the card sits near the top or bottom limit, the saved Y is the edge it
                    // shrinks toward: windowY -500 with height 400 near the top stores -700.
                    if (windowY < 0 && this@SubTitleFluidView.isNearTop(height)) {
                        positionY = windowY - height / 2
                    } else if (windowY > 0 && this@SubTitleFluidView.isNearBottom(height)) {
                        positionY = windowY + height / 2
                    }
                    SubtitlePrefDb.setFluidWindowPositionY(
                        ScreenUtils.getScreenHeight(context).toString(),
                        positionY
                    )
                    mLinearInvasion.showFloatView(positionY, isVerticalNonPad())
                }
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        // When the set ends, the card window is set to 0 by 0 but stays attached;
        // playShowAnimation later sets its size again.
        hideAnimSet = AnimatorSet()
        hideAnimSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
                isAnimating = false
            }

            override fun onAnimationEnd(animator: Animator) {
                runCatching {
                    if (this@SubTitleFluidView.isAttachedToWindow) {
                        this@SubTitleFluidView.isAnimating = false
                        mWindowLayoutParams.width = 0
                        mWindowLayoutParams.height = 0
                        mWindowManager.updateViewLayout(
                            this@SubTitleFluidView,
                            mWindowLayoutParams
                        )
                    }
                }.exceptionOrNull()?.let { th ->
                    AppLog.error(
                        TAG,
                        "hideCardAnimation: showFloatView error " + th.message
                    )
                }
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        hideAnimSet?.playTogether(alphaAnim, yTransformAnim)
        hideAnimSet?.start()
        // Stops any corner blink started by showCornerHint.
        saveJob?.cancel()
    }

    /**
     * 隐藏浮窗动画更新
     */
    private fun onHideAnimUpdate(
        subtitleFluidView: SubTitleFluidView,
        windowHeight: Int,
        windowY: Int,
        a: ValueAnimator
    ) {
        // Alpha is the animated value squared, so the card fades faster than it shrinks, and
        // height follows the value. Near a limit, y shifts by half the lost height to hold that
        // edge: height 400, y -500 and value 0.5 give height 200 and y -600, keeping the top edge
        // at -700.
        if (subtitleFluidView.isAttachedToWindow) {
            val floatValue = a.animatedValue as Float
            subtitleFluidView.mRootView.alpha = floatValue * floatValue
            val i = (windowHeight * floatValue).toInt()
            if (windowY < 0 && subtitleFluidView.isNearTop(windowHeight)) {
                subtitleFluidView.mWindowLayoutParams.y = windowY - (windowHeight - i) / 2
            } else if (windowY > 0 && subtitleFluidView.isNearBottom(windowHeight)) {
                subtitleFluidView.mWindowLayoutParams.y = windowY + (windowHeight - i) / 2
            }
            subtitleFluidView.mRootViewLayoutParams.height = i
            subtitleFluidView.mWindowLayoutParams.height = i
            subtitleFluidView.mRootView.layoutParams = subtitleFluidView.mRootViewLayoutParams
            subtitleFluidView.mWindowManager.updateViewLayout(
                subtitleFluidView,
                subtitleFluidView.mWindowLayoutParams
            )
            subtitleFluidView.mProxyDrawView.invalidate()
        }
    }

    private fun initListeners() {
        // The split button is hidden when split is unsupported, but initViews hides it again after
        // this call, and updateSplitBtnVisibility decides its final state in show.
        if (ScreenStateUtil.isSplitUnsupported(context.applicationContext) || !SplitScreenHelper.isSupported()) {
            mEnterSplitBtn.visibility = GONE
        }
        mEnterSplitBtn.setOnClickListener { view: View ->
            onSplitClicked(this@SubTitleFluidView, view)
        }
        mEnterShrinkBtn.setOnClickListener { view: View ->
            onShrinkClicked(this@SubTitleFluidView, view)
        }
        mEnterSubtitleSettingBtn.setOnClickListener {
            mFluidSettingPage.showQuickSetting()
        }

        setPressAnimation(mEnterShrinkBtn)
        mAutoTextView.mErrorView.mFailTextView.setOnClickListener {
            SubtitleViewManager.instance.retry()
        }
        // initViews sets another touch listener on the drag bar after this call, and a view keeps
        // only the last one, so onDragBarRootTouch is the listener that runs.
        mDragBarBtn.setOnTouchListener { _, event ->
            onTouchEvent(event)
            true
        }
        mAutoTextView.mErrorView.mCloseTip.setOnClickListener {
            setErrorLayAndLoadData(false)
        }
        // On the float view, onFloatShown expands the card through unFoldAnim(true). Retry and
        // close act the same way as on the card's own error view.
        mLinearInvasion.mFloatActionCallback = object : FloatTextViewLayout.FloatActionCallback {
            override fun onFloatShown() {
                this@SubTitleFluidView.unFoldAnim(true)
            }

            override fun onRetryClick() {
                SubtitleViewManager.instance.retry()
            }

            override fun onCloseClick() {
                this@SubTitleFluidView.setErrorLayAndLoadData(false)
            }
        }

        mBottomBar.setCallBack(object : BottomBarCallback {
            override fun onClickNote(view: View) {
                checkNoteApp()
                scheduleAutoHide()
            }

            override fun onClickSaveNote(view: View) {
                // When the summary page is showing, the current note page saves itself; otherwise
                // the subtitles are exported directly.
                val isPageShowing = SummaryPageManager.getInstance().isPageShowing()
                AppLog.debug(TAG, "onClickSaveNote: $isPageShowing")
                if (isPageShowing) {
                    (NotePageRegistry.getInstance().getCurrentPage() as NotePage?)?.saveNote()
                } else {
                    dealWithExportToNote()
                }
            }

            override fun onClickPinFlag(view: View) {
                pinFlagClick()
                scheduleAutoHide()
            }
        })
        // The pin stays disabled until updateContent sees non-empty text from a running session.
        mBottomBar.setPinFlgBtnEnable(false)
        mFluidSettingPage.setLanguageListener(this)
    }

    private fun onSplitClicked(subTitleFluidView: SubTitleFluidView, v: View) {
        // Clickability is not restored in this method.
        subTitleFluidView.mEnterSplitBtn.isClickable = false
        SplitScreenAction(subTitleFluidView).invoke()
    }

    private fun onShrinkClicked(subTitleFluidView: SubTitleFluidView, v: View) {
        // The position is recorded before collapsing, so it holds the expanded card's y. The
        // button is re-enabled right after the hide animation starts.
        subTitleFluidView.mEnterShrinkBtn.isClickable = false
        SummaryDataTrackReporter.reportShrinkClick()
        subTitleFluidView.recordInnerPosition()
        subTitleFluidView.showToolBar(false)
        subTitleFluidView.mEnterShrinkBtn.isClickable = true
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        // mRootView is added first because every lazy view lookup below searches this view's
        // children.
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        addView(mRootView, mRootViewLayoutParams)
        mAutoTextView.setPictureFrameLayout(mPictureFrameLayout)
        setErrorLayAndLoadData(false)
        updateErrorStatus(false)
        initListeners()
        showProcessBar(NoteSaveDataQueryManager.isSaving())
        // 横屏模式
        if (this is SubTitleVerticalView && !ScreenUtils.isTabletDevice()) {
            mEnterSplitBtn.setImageResource(R.drawable.splitscreen_v_bg_32_dark)
        }
        setLanguageSettingText()
        val settingButton = requireViewById<View>(R.id.setting_button)
        setPressAnimation(settingButton)
        settingButton.setOnClickListener {
            onSettingButtonClick(this@SubTitleFluidView, settingButton)
        }
        setCardLayoutLine(false)
        mCropLayout.visibility = VISIBLE
        // Hidden here even when split is supported; show() calls updateSplitBtnVisibility to set
        // the final state.
        mEnterSplitBtn.visibility = GONE
        mAutoTextView.setInterceptorUnFoldEvent(ScreenStateUtil.isUnfoldIntercepted())
        mDragBarBtn.setOnTouchListener { v: View, event: MotionEvent ->
            onDragBarRootTouch(this@SubTitleFluidView, v, event)
        }
        mPictureFrameLayout.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                AppLog.debug(TAG, "onChildViewAdded")
                // Adding a picture preview child toggles FLAG_NOT_FOCUSABLE with xor, which clears
                // it when it is set. The window can then take key events, so dispatchKeyEvent can
                // close the preview on back. Removing the child sets the flag again with or.
                mWindowLayoutParams.flags =
                    mWindowLayoutParams.flags xor WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                mWindowManager.updateViewLayout(
                    this@SubTitleFluidView,
                    mWindowLayoutParams
                )
            }

            override fun onChildViewRemoved(parent: View, child: View) {
                AppLog.debug(TAG, "onChildViewRemoved")
                mWindowLayoutParams.flags =
                    mWindowLayoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                mWindowManager.updateViewLayout(
                    this@SubTitleFluidView,
                    mWindowLayoutParams
                )
            }
        })
        mLeftCornersLayout.setOnTouchListener { v, event ->
            onLeftCornerTouch(this@SubTitleFluidView, v, event)
        }
        mRightCornersLayout.setOnTouchListener { v, event ->
            onRightCornerTouch(this@SubTitleFluidView, v, event)
        }
        // Posted so that the corner width is read after layout, when measuredWidth holds a real
        // value.
        mRightCornersLayout.post {
            measureRightCorner(this@SubTitleFluidView)
        }
        mCornersLayout.setOnTouchListener { v: View, event: MotionEvent ->
            onCornersTouch(this@SubTitleFluidView, v, event)
        }
        val context = context
        if (context != null) {
            touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        }
        if (isFirst) {
            mCornersLayout.setupOnAttach()
        }
    }

    /**
     * 当点击设置按钮
     */
    private fun onSettingButtonClick(subTitleFluidView: SubTitleFluidView, v: View) {
        // When collapsed, the tap only expands the card. Otherwise the settings page opens with
        // three inputs: a language callback that refreshes the bubble labels, removeAutoHide and
        // scheduleAutoHide as its two callbacks, and the offline flag.
        if (!subTitleFluidView.isToolBarShown) {
            subTitleFluidView.showToolBar(true)
            return
        }
        SummaryDataTrackReporter.reportSettingClick()
        subTitleFluidView.mFluidSettingPage.setLanguageCallback { languages ->
            subTitleFluidView.setLanguageSettingText(languages)
        }
        subTitleFluidView.mFluidSettingPage.show(
            { subTitleFluidView.removeAutoHide() },
            { subTitleFluidView.scheduleAutoHide() },
            isOffline = subTitleFluidView.isOffline
        )
    }

    private fun onDragBarRootTouch(
        subTitleFluidView: SubTitleFluidView,
        v: View,
        motionEvent: MotionEvent
    ): Boolean {
        // Only the press background and a report are handled here. Every event still goes to
        // onTouchEvent, so dragging the bar moves the card, and the event is always consumed.
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                subTitleFluidView.mDragBarBtn.setBackgroundResource(R.drawable.dragbar_sho_press_dark)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                subTitleFluidView.mDragBarBtn.setBackgroundResource(0)
                SubtitleReporterOs14.reportEventSubtitleClickDragBar()
            }
        }
        subTitleFluidView.onTouchEvent(motionEvent)
        return true
    }

    /**
     * 左侧顶角触摸事件
     * @return true消费掉事件
     */
    private fun onLeftCornerTouch(
        subTitleFluidView: SubTitleFluidView,
        v: View,
        event: MotionEvent
    ): Boolean {
        // When collapsed, the event is forwarded and reported as not consumed. When expanded, down
        // highlights the left corner and the border; up or cancel clears them, refreshes the text
        // for the new size and reports it. dispatchTouchEvent has already chosen dragSide, so
        // onTouchEvent resizes.
        if (!subTitleFluidView.isToolBarShown) {
            subTitleFluidView.onTouchEvent(event)
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                subTitleFluidView.mCornersLayout.setCornsState(true, true)
                subTitleFluidView.setCardLayoutLine(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                subTitleFluidView.mCornersLayout.setCornsState(false, true)
                subTitleFluidView.setCardLayoutLine(false)
                subTitleFluidView.refreshAutoText()
                subTitleFluidView.reportWindowSize()
            }
        }
        subTitleFluidView.onTouchEvent(event)
        return true
    }

    /**
     * 右侧顶角触摸事件
     * @return true消费掉事件
     */
    private fun onRightCornerTouch(
        subTitleFluidView: SubTitleFluidView,
        v: View,
        event: MotionEvent
    ): Boolean {
        // Works the same way as onLeftCornerTouch, but for the right corner.
        if (!subTitleFluidView.isToolBarShown) {
            subTitleFluidView.onTouchEvent(event)
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                subTitleFluidView.mCornersLayout.setCornsState(true, false)
                subTitleFluidView.setCardLayoutLine(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                subTitleFluidView.mCornersLayout.setCornsState(false, false)
                subTitleFluidView.setCardLayoutLine(false)
                subTitleFluidView.refreshAutoText()
                subTitleFluidView.reportWindowSize()
            }
        }
        subTitleFluidView.onTouchEvent(event)
        return true
    }

    private fun measureRightCorner(subTitleFluidView: SubTitleFluidView) {
        subTitleFluidView.cornerWidth = subTitleFluidView.mRightCornersLayout.measuredWidth
    }

    /**
     * 四个顶角视图触摸事件
     */
    private fun onCornersTouch(
        subTitleFluidView: SubTitleFluidView,
        v: View,
        event: MotionEvent
    ): Boolean {
        // On down the event is consumed only if the corner layout reports a corner hit, so other
        // downs reach the views below. Up and cancel clear the highlights and refresh the text
        // but, unlike the single-corner handlers, do not report the size.
        if (!subTitleFluidView.isToolBarShown) {
            subTitleFluidView.onTouchEvent(event)
            return false
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            val cornsLayoutTouched = subTitleFluidView.mCornersLayout.handleTouch(event)
            if (cornsLayoutTouched) {
                subTitleFluidView.setCardLayoutLine(true)
            }
            subTitleFluidView.onTouchEvent(event)
            return cornsLayoutTouched
        }
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            subTitleFluidView.mCornersLayout.handleTouch(event)
            subTitleFluidView.setCardLayoutLine(false)
            subTitleFluidView.refreshAutoText()
            subTitleFluidView.onTouchEvent(event)
            return true
        }
        subTitleFluidView.onTouchEvent(event)
        return true
    }

    private fun isNearBottom(height: Int): Boolean {
        // True when the card's lower edge, y plus half the height, is within dragMargin of the
        // topSpace limit. Example: a 2400 px proxy with topSpace 60 and dragMargin 9 gives a limit
        // of 1131; height 400 at y 940 reaches 1140, so this returns true.
        return height / 2 + mWindowLayoutParams.y >= mProxyDrawView.measuredHeight / 2 - topSpace - dragMargin
    }

    private fun isNearTop(height: Int): Boolean {
        // The upper-edge counterpart: half the height minus y is how far the top edge sits above
        // the centre, checked against the bottomSpace limit.
        return height / 2 - mWindowLayoutParams.y >= mProxyDrawView.measuredHeight / 2 - bottomSpace - dragMargin
    }

    private fun isTouchInView(view: View?, x: Float, y: Float): Boolean {
        // Null views never match. Raw screen coordinates are compared with the view's on-screen
        // rectangle, bounds inclusive, after the expanded offset is subtracted from y.
        if (view == null) {
            return false
        }
        val expandState = SubtitleViewManager.instance.expandState
        val newY = if (expandState.isExpanded) y - expandState.offsetY else y
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right = view.measuredWidth + left
        val bottom = view.measuredHeight + top
        val touchY = newY.toInt()
        return touchY in top..bottom && x >= left && x <= right
    }

    private fun isTouchSplitBtn(x: Float, y: Float): Boolean {
        return isTouchInView(mEnterSplitBtn, x, y)
    }

    /**
     * 返回是否是竖直布局且非PAD
     */
    internal fun isVerticalNonPad() = isVertical && !ScreenUtils.isTabletDevice()

    private fun refreshAutoText() {
        mAutoTextView.refreshAdapterDeferred()
    }

    private fun checkNoteApp() {
        // Ignored during the show or hide animation. Once the note app check passes, a screenshot
        // capture starts with ScreenshotCallback.
        if (isAnimating) {
            return
        }
        NoteAppChecker.checkNoteApp({ ScreenShotTool.startCapture(ScreenshotCallback(), true) }, false)
    }

    private fun pinFlagClick() {
        SubtitleReporterOs14.reportEventPinFlag("2")
        AppLog.debug(TAG, "onClickPinFlag()")
        // Marks the latest displayed item completed before pushing, so the push sees the change.
        // With no pool or no items, nothing is marked.
        SubtitleDataPool.getInstance(runningCallId)?.getRealShowResult()?.lastOrNull()?.completed = true
        refreshSubtitleState()
    }

    private fun refreshContent(hideError: Boolean) {
        // When hideError is true the error layer is cleared first; both the card list and the
        // float view's placeholder then refresh.
        if (hideError) {
            setErrorLayVisibility(false)
        }
        mAutoTextView.refreshAdapterDeferred()
        mLinearInvasion.refreshNonContentTip()
    }

    private val currentWindowHeight: Int
        get() = if (mWindowLayoutParams.height < 0) {
            measuredHeight
        } else mWindowLayoutParams.height

    private val currentWindowWidth: Int
        get() = if (mWindowLayoutParams.width < 0) {
            measuredWidth
        } else mWindowLayoutParams.width

    private fun getInnerPosition(): Float {
        // Returns y as a fraction of screenHeight, clamped to the range from -minOffset to
        // maxOffset set in show(). Example: y -300 on a 2400 px screen is -0.125, and with
        // minOffset 0.1 it becomes -0.1. Before show both offsets are 0, so the result is 0.
        val position = minOf(
            maxOf(mWindowLayoutParams.y.toFloat() / screenHeight, -minOffset),
            maxOffset
        )
        AppLog.debug(TAG, "getInnerPosition:$position")
        return position
    }

    private val runningCallId: String
        get() = GlobalSubtitleServiceProxy.instance.getCurrentCallId() ?: ""

    private fun getScreenSizeSavePrefix(): String {
        // Keys saved sizes by width size class, landscape and tablet, so each layout keeps its own
        // size. This variant stores the panel container's measured pixels, while getSizeSavePrefix
        // stores the window size in dp.
        val windowWidthSizeClass = mResponsiveUIModel.windowSizeClass().windowWidthSizeClass
        return "autotext$windowWidthSizeClass-autotext${(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)}-autotext${ScreenUtils.isTabletDevice()}"
    }

    private fun getSizeSavePrefix(): String {
        val windowWidthSizeClass = mResponsiveUIModel.windowSizeClass().windowWidthSizeClass
        return "$windowWidthSizeClass-${(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)}-${ScreenUtils.isTabletDevice()}"
    }

    internal val subtitleWorkManager: GlobalSubtitleWorkManager?
        get() = GlobalSubtitleServiceProxy.instance.getCardByCallId()

    /** 是否在加载字幕 */
    private var isLoading = false

    /**
     * 语言切换时通知字幕服务
     */
    private fun registerLanguageReceiver() {
        // The receiver only forwards the intent into toolbarEventFlow; the real handling runs in
        // the debounced collector on the lifecycle scope. The receiver is kept in languageReceiver
        // so it can be unregistered.
        val languageChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                toolbarEventFlow.tryEmit(intent)
            }
        }
        context?.let { receiverContext ->
            val intentFilter = IntentFilter()
            // Only this local action is registered, and the collector checks for the same action
            // string.
            intentFilter.addAction("action_fluid_language_changed")
            LocalBroadcastManager.getInstance(receiverContext).registerReceiver(languageChangeReceiver, intentFilter)
        }
        languageReceiver = languageChangeReceiver
    }

    private fun removeAutoHide() {
        // Cancels the pending autoHideRunnable post; onInterceptTouchEvent calls this for every
        // touch it sees.
        ThreadUtils.removeFromMain(autoHideRunnable)
    }

    private fun reportWindowSize() {
        // Width and height use the measured-size fallback, and the app name comes from the call
        // bundle, or an empty string when it is missing.
        val width = currentWindowWidth
        val height = currentWindowHeight
        val appName = subtitleWorkManager?.callBundle?.getString("appName") ?: ""
        SubtitleReporterOs14.reportEventAdjustSubtitleWindowSize(width, height, appName)
    }

    private fun updateLanguageViews(subTitleFluidView: SubTitleFluidView, strArr: Array<String>?) {
        // A null array falls back to the default entry languages for the offline and locale flags.
        // At least two entries are read, and an empty target hides both its label and the arrow.
        // View changes are posted to main because setLanguageSettingText calls this on a pool
        // thread.
        val settingLanguage = strArr
            ?: HoverModeSettingPage.getCorrectedEntryLanguages(subTitleFluidView.isOffline, subTitleFluidView.isZhLanguage)
        ThreadUtils.postToMain {
            subTitleFluidView.mLanguageSettingSource.text = settingLanguage[0]
            subTitleFluidView.mLanguageSettingTarget.text = settingLanguage[1]
            val hasTarget = settingLanguage[1].isNotEmpty()
            subTitleFluidView.mLanguageSettingTarget.visibility = if (hasTarget) VISIBLE else GONE
            subTitleFluidView.mLanguageSettingImage.visibility = if (hasTarget) VISIBLE else GONE
            subTitleFluidView.postUpdateLanguageWidth()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setPressAnimation(view: View) {
        // Replaces any earlier touch listener on the view. Returning false lets the click listener
        // still fire.
        view.setOnTouchListener { v, event ->
            playPressAnimation(view, v, event)
            false
        }
    }

    private fun playPressAnimation(reference: View, v: View, motionEvent: MotionEvent) {
        // The enabled check uses the view the listener was set on; a disabled view gets no scale
        // animation.
        if (reference.isEnabled) {
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                v.animateScaleDown().start()
            } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                v.animateScaleUp().start()
            }
        }
    }

    private fun showAfterDelay(subTitleFluidView: SubTitleFluidView) {
        // Posted from show() after both windows are added, so the card only becomes visible then;
        // the corner hint may blink at the same time.
        AppLog.info(TAG, "show(),postDelayed")
        subTitleFluidView.mRootView.alpha = 1.0f
        subTitleFluidView.mProxyDrawView.alpha = 1.0f
        subTitleFluidView.mProxyDrawView.invalidate()
        subTitleFluidView.showCornerHint()
    }

    private fun playShowAnimation() {
        // Y is saved per screen height, and the size is saved in dp per size prefix. A saved size
        // is clamped to the work area; without one, the default height and calcWindowWidth are
        // used.
        val savedWindowY = SubtitlePrefDb.getFluidWindowPositionY(ScreenUtils.getScreenHeight(context).toString())
        val dpWindowSize = SubtitlePrefDb.getFluidWindowSize(getSizeSavePrefix())
        val maxWorkSpaceWidth = mProxyDrawView.measuredWidth - edgeMargin * 2
        val maxWorkSpaceHeight = mProxyDrawView.measuredHeight - (bottomSpace + topSpace)
        val windowHeight = if (dpWindowSize.second > 0) {
            minOf(dpToPx(dpWindowSize.second), maxWorkSpaceHeight)
        } else {
            mWindowDefaultHeight
        }
        val windowWidth = if (dpWindowSize.second > 0) {
            minOf(dpToPx(dpWindowSize.first), maxWorkSpaceWidth)
        } else {
            calcWindowWidth(screenWidth, mResponsiveUIModel)
        }
        // The window starts 0 px high at the saved y; the 433 ms animator then grows it while
        // alpha rises.
        mWindowLayoutParams.width = windowWidth
        mWindowLayoutParams.height = 0
        mWindowLayoutParams.y = savedWindowY
        mWindowManager.updateViewLayout(this, mWindowLayoutParams)
        val yTransformAnim = ValueAnimator.ofFloat(0.0f, 1.0f)
        yTransformAnim.duration = 433L
        yTransformAnim.interpolator = COUIMoveEaseInterpolator()
        yTransformAnim.addUpdateListener {
            onShowAnimUpdate(this, windowHeight, it)
        }
        mSwitchControlLay.visibility = VISIBLE
        mSwitchControlLay.alpha = 0.0f
        val alphaYOrigin = ValueAnimator.ofFloat(0.0f, 1.0f)
        alphaYOrigin.duration = 250L
        alphaYOrigin.interpolator = COUIMoveEaseInterpolator()
        val alphaAnim = ValueAnimator.ofFloat(0.0f, 1.0f)
        alphaAnim.duration = 133L
        alphaAnim.interpolator = COUIMoveEaseInterpolator()
        alphaAnim.addUpdateListener {
            switchAlphaUpdate(this, it)
        }
        showAnimSet = AnimatorSet()
        showAnimSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                isAnimating = false
            }

            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
        // Height grows alongside a 250 ms timer, and the control layer fades in over 133 ms after
        // that timer, from 250 ms to 383 ms.
        showAnimSet?.play(yTransformAnim)?.with(alphaYOrigin)
        showAnimSet?.play(alphaAnim)?.after(alphaYOrigin)
        showAnimSet?.start()
    }

    private fun onShowAnimUpdate(subTitleFluidView: SubTitleFluidView, i: Int, valueAnimator: ValueAnimator) {
        // Each frame grows the window. Near a limit, y moves away from that edge by half of this
        // frame's growth, computed from the current height so the shifts are incremental. Example:
        // growing from 100 to 140 px near the top adds 20 to y.
        if (subTitleFluidView.isAttachedToWindow) {
            val animatedValue = valueAnimator.animatedValue as Float
            subTitleFluidView.mRootView.alpha = animatedValue
            val heightSize = (animatedValue * i).toInt()
            if (subTitleFluidView.mWindowLayoutParams.y < 0) {
                if (heightSize / 2 - subTitleFluidView.mWindowLayoutParams.y > subTitleFluidView.mProxyDrawView.measuredHeight / 2 - subTitleFluidView.bottomSpace) {
                    subTitleFluidView.mWindowLayoutParams.y += (heightSize - subTitleFluidView.mWindowLayoutParams.height) / 2
                }
            } else if (subTitleFluidView.mWindowLayoutParams.y > 0 &&
                heightSize / 2 + subTitleFluidView.mWindowLayoutParams.y > subTitleFluidView.mProxyDrawView.measuredHeight / 2 - subTitleFluidView.topSpace
            ) {
                subTitleFluidView.mWindowLayoutParams.y -= (heightSize - subTitleFluidView.mWindowLayoutParams.height) / 2
            }
            subTitleFluidView.mRootViewLayoutParams.height = heightSize
            subTitleFluidView.mWindowLayoutParams.height = heightSize
            subTitleFluidView.mRootView.layoutParams = subTitleFluidView.mRootViewLayoutParams
            subTitleFluidView.mWindowManager.updateViewLayout(
                subTitleFluidView,
                subTitleFluidView.mWindowLayoutParams
            )
            subTitleFluidView.mProxyDrawView.invalidate()
        }
    }

    private fun setCardLayoutLine(z: Boolean) {
        // Only expanded cards change: true shows the active border drawable, and false restores
        // the original background.
        if (isToolBarShown) {
            mCardLayout.background = if (z) {
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.subtitle_fluid_card_bg_active,
                    context.theme
                )
            } else {
                mCardBackgroundDrawable
            }
        }
    }

    private fun setErrorLayAndLoadData(z: Boolean) {
        // Changes visibility, then pushes subtitles. refreshSubtitleState skips the push only when
        // the text is hidden and an error is showing.
        setErrorLayVisibility(z)
        refreshSubtitleState()
    }

    private fun setErrorLayVisibility(z: Boolean) {
        // The card error layer and the float fail view both follow the flag, and the float content
        // shows only when no error does.
        mAutoTextView.mErrorView.mErrorLay.visibility = if (z) VISIBLE else GONE
        mLinearInvasion.mFailLinear.visibility = if (!z) GONE else VISIBLE
        mLinearInvasion.setShowContent(!z)
    }

    fun setLanguageSettingText(text: Array<String>? = null) {
        // Runs updateLanguageViews on a pool thread, which then changes the views on main.
        ThreadUtils.executeOnPool {
            updateLanguageViews(this, text)
        }
    }

    private fun setLoadingState(visible: Boolean) {
        AppLog.info(TAG, "setLoadingState, visible = $visible")
        // refreshLoadingState reads isLoading again later.
        isLoading = visible
        if (visible) {
            mAutoTextView.mErrorView.mFailLoadingDot.visibility = VISIBLE
            mLinearInvasion.showDotLoading(true)
        } else {
            mAutoTextView.mErrorView.mFailLoadingDot.visibility = GONE
            mLinearInvasion.showDotLoading(false)
        }
    }

    private fun switchAlphaUpdate(subTitleFluidView: SubTitleFluidView, valueAnimator: ValueAnimator) {
        if (subTitleFluidView.isAttachedToWindow) {
            subTitleFluidView.mSwitchControlLay.alpha = valueAnimator.animatedValue as Float
        }
    }

    /**
     * 按屏幕刷新率延迟更新语言文字的最大宽度
     */
    private fun postUpdateLanguageWidth() {
        // The pending runnable lives in the label's tag, so each call cancels the previous one.
        // During a resize, only one width update runs, about one frame after the latest call.
        val runnable = mLanguageSettingSource.tag as? Runnable
        if (runnable != null) {
            mLanguageSettingSource.removeCallbacks(runnable)
        }
        val delayMillis = (1000L / refreshRate).toLong()
        val updateRunnable = Runnable { updateLanguageWidth() }
        mLanguageSettingSource.tag = updateRunnable
        mLanguageSettingSource.postDelayed(updateRunnable, delayMillis)
    }

    /**
     * 显示/隐藏工具栏
     */
    private fun showToolBar(z: Boolean) {
        AppLog.warn(
            TAG,
            "showToolBar， show = $z, mShowToolBar = $isToolBarShown, mAnim = $isAnimating"
        )
        // Any fling stops first. Calls made during an animation, or for the state already shown,
        // are ignored; the show and hide set listeners clear isAnimating.
        if (mDragAnimManager.isMoving()) {
            mDragAnimManager.stopFling()
        }
        if (isAnimating || isToolBarShown == z) {
            return
        }
        if (z) {
            SubtitleReporter.reportConvertWindowStatus("1")
        } else {
            mSwitchControlLay.visibility = GONE
            SubtitleReporter.reportConvertWindowStatus("0")
        }

        // The flags flip before the animation starts, so touch handling switches mode at once.
        isAnimating = true
        isToolBarShown = z
        mAutoTextView.isVertical = isVertical
        mAutoTextView.refreshAdapterDeferred()
        if (!z) {
            playHideAnimation()
        } else {
            playShowAnimation()
            mAutoTextView.refreshAdapterDeferred()
        }

        mCornersLayout.resetCorns()
        setCardLayoutLine(false)
    }

    private fun updateLanguageWidth() {
        // Half the window width is the budget for the labels. Without a target, the source gets
        // half less dp_60. Example with dp_76 at 228 px and width 800: the budget is 172 and half
        // of it is 86, so source 120 and target 50 give max widths of 122 and 50.
        val width = currentWindowWidth
        if (width > 0) {
            val halfWidth = width / 2
            val sourceMaxWidth = halfWidth - DimenUtils.getDimenPx(this@SubTitleFluidView, AikitR.dimen.dp_60)
            if (mLanguageSettingTarget.visibility != VISIBLE) {
                mLanguageSettingSource.maxWidth = sourceMaxWidth
                return
            }
            // 源语言和目标语言文字总的最大宽度
            val defaultMaxWidth = halfWidth - DimenUtils.getDimenPx(this@SubTitleFluidView, AikitR.dimen.dp_76)
            // 一半最大宽度
            val targetWidth = defaultMaxWidth / 2
            val sourceTextWidth = mLanguageSettingSource.paint.measureText(mLanguageSettingSource.text.toString()).toInt()
            val targetTextWidth = mLanguageSettingTarget.paint.measureText(mLanguageSettingTarget.text.toString()).toInt()
            when {
                sourceTextWidth >= targetWidth && targetTextWidth >= targetWidth -> {
                    mLanguageSettingSource.maxWidth = targetWidth
                    mLanguageSettingTarget.maxWidth = targetWidth
                }
                sourceTextWidth >= targetWidth -> {
                    mLanguageSettingSource.maxWidth = defaultMaxWidth - targetTextWidth
                    mLanguageSettingTarget.maxWidth = targetTextWidth
                }
                targetTextWidth >= targetWidth -> {
                    mLanguageSettingSource.maxWidth = sourceTextWidth
                    mLanguageSettingTarget.maxWidth = defaultMaxWidth - sourceTextWidth
                }
                else -> {
                    mLanguageSettingSource.maxWidth = sourceTextWidth
                    mLanguageSettingTarget.maxWidth = targetTextWidth
                }
            }
        }
    }

    private fun unFoldAnim(z: Boolean) {
        // Skipped until showAfterDelay has set the proxy alpha to 1, and while a picture preview
        // is open; otherwise showToolBar runs unless an animation is already running.
        AppLog.warn(TAG, "unFoldAnim， unfold = $z")
        if (mProxyDrawView.alpha != 1.0f) {
            AppLog.warn(TAG, "unFoldAnim interrupt")
            return
        }
        if (mPictureFrameLayout.childCount > 0) {
            AppLog.warn(TAG, "mPictureFrameLayout childCount")
            return
        }
        if (!isAnimating) {
            if (z) {
                showToolBar(true)
            } else {
                showToolBar(false)
            }
        }
    }

    private fun refreshSubtitleState() {
        if (mAutoTextView.visibility == VISIBLE) {
            GlobalSubtitleServiceProxy.instance.pushSubtitleDelayed()
        } else if (!isErrorShowing()) {
            GlobalSubtitleServiceProxy.instance.pushSubtitleDelayed()
        }
    }

    private fun unregisterLanguageReceiver() {
        val receiver = languageReceiver
        if (receiver != null) {
            context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver) }
        }
    }

    /**
     * 导出字幕到笔记
     */
    private fun dealWithExportToNote() {
        // Does nothing when there is no pool or no items. The items are copied into a new list,
        // and the title prefix comes from the first item's timestamp.
        SubtitleReporter.reportClickExportToNote()
        AppLog.debug(TAG, "dealWithExportToNote()")
        val subtitles = SubtitleDataPool.getInstance(runningCallId)?.getRealShowResult()
        if (subtitles.isNullOrEmpty()) {
            return
        }
        val items = ArrayList<SubtitleItem>()
        subtitles.forEach { item ->
            items.add(item)
        }
        val exporter = SubtitleNoteSaver(items)
        exporter.titlePrefix = TimeUtils.formatRelativeTime(context, items.first().timestamp)
        exporter.saveToNote(AccessibilityApplication.getContext())
    }

    private fun updateErrorStatus(value: Boolean) {
        AppLog.debug(TAG, "updateErrorStatus isError:$value")
        mAutoTextView.updateErrorStatus(value)
    }

    private fun scheduleAutoHide() {
        // Posts autoHideRunnable 5000 ms later; removeAutoHide and every intercepted touch cancel
        // it.
        ThreadUtils.postToMainDelayed(5000L, autoHideRunnable)
    }

    /**
     * 更新语言配置
     */
    private fun updateLanguageConfig() {
        isZhLanguage = HoverModeSettingPage.isChineseLocale()
        AppLog.debug(TAG, "updateLanguageConfig isZhLanguage = $isZhLanguage")
    }

    fun dismissImmediate() {
        // The card is removed before the proxy. Removing the proxy runs
        // ProxyDrawView.onDetachedFromWindow, which removes the card only if it is still attached.
        // Failures, such as removing a view that is not attached, are logged.
        AppLog.debug(TAG, "dismissImmediate()")
        ExitSpeechTextDialog.getDialog(subtitleWorkManager?.getCallId()).dismiss()
        mFluidSettingPage.dismiss()
        runCatching {
            mWindowManager.removeViewImmediate(this)
            mWindowManager.removeViewImmediate(mProxyDrawView)
            mLinearInvasion.dismissImmediate()
        }.exceptionOrNull()?.let {
            AppLog.debug(TAG, "dismissImmediate(),error")
        }
    }

    override fun updateErrorContent(error: Int, canClose: Boolean) {
        // The close tip replaces retry only when the error is closable, the user is online and
        // retry is not already visible; the float view follows the same rule. Both get the same
        // text, then the error state is set, loading stops and the error layer shows.
        AppLog.error(TAG, "updateErrorContent: $error, isUserOfflineModel = $isOffline")
        val showCloseTip = canClose && !isOffline
        AppLog.debug(TAG, "updateErrorContent: $error, $canClose")
        if (showCloseTip && mAutoTextView.mErrorView.mFailTextView.visibility != VISIBLE) {
            mAutoTextView.mErrorView.mCloseTip.visibility = VISIBLE
            mAutoTextView.mErrorView.mFailTextView.visibility = GONE
        } else {
            mAutoTextView.mErrorView.mCloseTip.visibility = GONE
            mAutoTextView.mErrorView.mFailTextView.visibility = VISIBLE
        }

        if (showCloseTip && mLinearInvasion.mTvFailTry.visibility != VISIBLE) {
            mLinearInvasion.mCloseTip.visibility = VISIBLE
            mLinearInvasion.mTvFailTry.visibility = GONE
        } else {
            mLinearInvasion.mCloseTip.visibility = GONE
            mLinearInvasion.mTvFailTry.visibility = VISIBLE
        }
        val errorText = buildErrorText(error)
        mAutoTextView.mErrorView.mErrorTextView.apply {
            text = errorText
            contentDescription = errorText
        }
        mLinearInvasion.mErrorTextView.apply {
            text = errorText
            contentDescription = errorText
        }

        mAutoTextView.mErrorView.mFailTextView.apply {
            text = context.getString(CommonR.string.note_retry)
            contentDescription = context.getString(CommonR.string.note_retry)
        }
        mLinearInvasion.mTvFailTry.apply {
            text = context.getString(CommonR.string.note_retry)
            contentDescription = context.getString(CommonR.string.note_retry)
        }

        updateErrorStatus(true)
        setLoadingState(false)
        setErrorLayAndLoadData(true)
        mProxyDrawView.invalidate()
    }

    fun updateView() {
        AppLog.debug(TAG, "updateView()")
    }

    fun updateLoadingView(show: Boolean, hasTarget: Boolean) {
        // hasTarget is passed on as the hideError flag of refreshContent.
        refreshContent(hasTarget)
        if (show) {
            setLoadingState(true)
            mBottomBar.setPinFlgBtnEnable(false)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (needsDraw) {
            super.dispatchDraw(canvas)
            needsDraw = false
        }
    }

    override fun dispatchKeyEvent(keyEvent: KeyEvent?): Boolean {
        AppLog.debug(TAG, "dispatchKeyEvent")
        // Only a back key up is handled. With a preview open, the preview is removed and auto-hide
        // is rescheduled; otherwise the position is recorded. Both cases consume the event.
        if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_UP && keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.isToolBarShown && this.mPictureFrameLayout.childCount > 0) {
                this.mPictureFrameLayout.removeAllViews()
                this.scheduleAutoHide()
                return true
            }
            this.recordInnerPosition()
            return true
        }
        return super.dispatchKeyEvent(keyEvent)
    }

    override fun dispatchTouchEvent(motionEvent: MotionEvent?): Boolean {
        // A collapsed card takes no touches.
        if (!isToolBarShown) {
            AppLog.warn(TAG, "dispatchTouchEvent: is float return")
            return false
        }
        when (motionEvent?.action) {
            MotionEvent.ACTION_POINTER_DOWN -> isMultiTouch = true
            MotionEvent.ACTION_POINTER_UP -> isMultiTouch = true
            MotionEvent.ACTION_DOWN -> {
                // Down snapshots the touch position and window geometry that later drags and
                // resizes use.
                val downEvent = motionEvent!!
                dragState.downX = downEvent.rawX
                dragState.downY = downEvent.rawY
                dragState.lastX = mWindowLayoutParams.x
                dragState.lastY = mWindowLayoutParams.y
                dragState.lastWidth = currentWindowWidth
                dragState.lastHeight = currentWindowHeight
                if (!isAnimating) {
                    isDragging = true
                }
                dragSide = DockSide.NONE
                // A corner side needs the down inside the bottom strip of height cornerWidth and
                // within cornerWidth of a side: height 400, corner 48, y 360 and x 20 give LEFT.
                if (downEvent.y > measuredHeight - cornerWidth && isToolBarShown) {
                    if (mDragAnimManager.isMoving()) {
                        mDragAnimManager.stopFling()
                    }
                    if (downEvent.x < cornerWidth) {
                        dragSide = DockSide.LEFT
                    }
                    if (downEvent.x > measuredWidth - cornerWidth) {
                        dragSide = DockSide.RIGHT
                    }
                }
                if (dragSide == DockSide.NONE && mDragAnimManager.isMoving()) {
                    mDragAnimManager.stopFling()
                }
            }
            // Up or cancel ends multi-touch, dragging and any physics drag.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isMultiTouch = false
                isDragging = false
                mDragAnimManager.endDrag()
            }
        }
        val animating = isAnimating
        // While animating or multi-touch, the state above is still updated, but the event reaches
        // no child.
        if (!animating && !isMultiTouch) {
            return super.dispatchTouchEvent(motionEvent)
        }
        AppLog.info(TAG, "dispatchTouchEvent: $animating, $isMultiTouch")
        return false
    }

    fun resetView() {
        setErrorLayAndLoadData(false)
        mCoverLay.visibility = GONE
        updateErrorStatus(false)
        postInvalidate()
    }

    fun hideTips() {
    }

    fun rollbackSave() {
        // Exports the current subtitles to a note, through the same path as the save-note button.
        dealWithExportToNote()
        AppLog.debug(TAG, "rollbackSave()")
    }

    override fun getAutoTextView(): View {
        return mAutoTextView
    }

    override fun getContent(): List<SubtitleItem> {
        return mAutoTextView.getText()
    }

    override fun getErrorTextView(): TextView {
        return mAutoTextView.mErrorView.mErrorTextView
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun showEmpty() = resetView()

    override fun showError() = showTips()

    override fun clearContent() = updateContent(emptyList(), false)

    override fun hide() = dismissImmediate()

    override fun hideLoading() = setLoadingState(false)

    override fun isScrolling(): Boolean = isShowing()

    override fun isExpanded(): Boolean = !isFloatState()

    override fun isSelectionMode(): Boolean = isErrorShowing()

    override fun getPosition(): Float {
        // Uses the same clamp as getInnerPosition, without logging.
        return minOf(maxOf(mWindowLayoutParams.y.toFloat() / screenHeight, -minOffset), maxOffset)
    }

    override fun getTryFailTextView(): TextView {
        return mAutoTextView.mErrorView.mFailTextView
    }

    fun isShowing(): Boolean {
        return isAttachedToWindow
    }

    fun updateSplitBtnVisibility() {
        // The split button shows only when split is supported and allowed in the current screen
        // state.
        if (!SplitScreenHelper.isSupported()) {
            mEnterSplitBtn.visibility = GONE
        } else if (ScreenStateUtil.isSplitUnsupported(context.applicationContext)) {
            mEnterSplitBtn.visibility = GONE
        } else {
            mEnterSplitBtn.visibility = VISIBLE
        }
    }

    override fun invalidate() {
        // Invalidating the proxy is what repaints the card, since the card's children are drawn on
        // the proxy's canvas.
        super.invalidate()
        mProxyDrawView.invalidate()
    }

    fun isFloatState(): Boolean {
        return !isToolBarShown
    }

    override fun updateContent(content: List<SubtitleItem>, isFinished: Boolean) {
        // The pin is enabled only when the last item has non-empty text, the session is running
        // and no loading dot is visible.
        var pinEnable = false
        if (isFinished) {
            setLoadingState(false)
        }
        val lastText = content.lastOrNull()?.text
        if (lastText != null && lastText.isNotEmpty()) {
            val subtitleWorkManager = subtitleWorkManager
            if (subtitleWorkManager != null && subtitleWorkManager.isSubtitleRunning() &&
                mAutoTextView.mErrorView.mFailLoadingDot.visibility != VISIBLE
            ) {
                pinEnable = true
            }
        }
        mBottomBar.setPinFlgBtnEnable(pinEnable)
        mAutoTextView.setItems(content)
        mAutoTextView.refreshAdapterDeferred()
        // isAppNameReported is set inside the callback, so repeated requests may start before the
        // first answer arrives.
        if (content.isNotEmpty() && !isAppNameReported) {
            VoipScenesManager.requestActiveAppName { appName: String? ->
                isAppNameReported = true
                if (!appName.isNullOrEmpty()) {
                    SubtitleReporter.reportVoiceAppName(appName)
                }
            }
        }
        mLinearInvasion.setRecognizeResult(content, isVerticalNonPad())
    }

    fun showTips() {
        AppLog.debug(TAG, "showTips()")
    }

    fun refreshLoadingState() {
        // Loading stays on only when a work manager exists and the previous state was loading.
        val subtitleWorkManager = subtitleWorkManager
        val loading = subtitleWorkManager != null && isLoading
        setLoadingState(loading)
        if (loading) {
            mBottomBar.setPinFlgBtnEnable(false)
        }
        mAutoTextView.refreshAdapterDeferred()
        mLinearInvasion.invalidate()
    }

    fun isErrorShowing(): Boolean {
        // True if either the card or the float view is showing an error.
        return mAutoTextView.mErrorView.mErrorLay.visibility == VISIBLE ||
            mLinearInvasion.mFailLinear.visibility == VISIBLE
    }

    override fun show(y: Float, statusBarHeight: Int, isVertical: Boolean, mirrorType: Boolean) {
        // If the view is already attached, nothing happens and the current state is kept.
        if (isAttachedToWindow) {
            return
        }
        AppLog.debug(TAG, "show(),no isAttachedToWindow")
        resetView()
        updateSplitBtnVisibility()
        mRootView.alpha = 0.0f
        mProxyDrawView.alpha = 0.0f

        // moveSpace is the room left between the screen height and the maximum text height, and
        // the offsets are fractions of the screen. Example: screen 2400, max 600, navigation 120
        // and status 80 give a maxOffset of 780/2400 = 0.325 and a minOffset of 820/2400, about
        // 0.342.
        val moveSpace = (screenHeight - mAutoTextView.getMCurrentMax()) / 2
        val moveMaxSize = moveSpace - mNavigationBarHeight
        val moveMinSize = moveSpace - mStatusBarHeight
        minOffset = moveMinSize * 1.0f / screenHeight
        maxOffset = moveMaxSize * 1.0f / screenHeight
        AppLog.debug(TAG, "show(),moveMaxSize$moveMaxSize,moveMinSize$moveMinSize")
        AppLog.debug(TAG, "show(),minOffset$minOffset，maxOffset$maxOffset")
        mProxyWindowLayoutParams.width = screenWidth
        mProxyWindowLayoutParams.height = screenHeight
        // The proxy is added before the card, and both stay transparent until showAfterDelay runs.
        FloatWindowHelper.addView(context, mProxyDrawView, mProxyWindowLayoutParams)
        FloatWindowHelper.addView(context, this, mWindowLayoutParams)
        postDelayed({
            showAfterDelay(this)
        }, 0L)
        scheduleAutoHide()
    }

    override fun onAnimationUpdate(baseBehavior: BaseBehavior) {
        // Physics positions apply only outside corner resizes and show or hide animations, and
        // only when they differ from the current params.
        val x = baseBehavior.transform.x.toInt()
        val y = baseBehavior.transform.y.toInt()
        if (!isWindowDragging && !isAnimating &&
            (x != mWindowLayoutParams.x || y != mWindowLayoutParams.y)
        ) {
            moveWindow(x, y)
        }
    }

    @OptIn(FlowPreview::class)
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // The watcher callback waits 500 ms when an animation is running, then closes the dialogs
        // and records the position.
        mKeyEventWatcher.register {
            postDelayed({
                ExitSpeechTextDialog.getDialog(subtitleWorkManager?.getCallId()).dismiss()
                mFluidSettingPage.dismiss()
                recordInnerPosition()
            }, if (isAnimating) 500L else 0L)
        }
        registerLanguageReceiver()
        // All three collectors use the lifecycle scope, so they stop on ON_DESTROY in
        // onDetachedFromWindow.
        val scope = lifecycle.coroutineScope
        SubtitleStyle.instance.fontSizeFlow.onEach { setting ->
            mAutoTextView.mTextSize = setting.fontSize
            mLinearInvasion.setTextSizeSp(setting.fontSize, isVerticalNonPad())
        }.flowOn(Dispatchers.Main).launchIn(scope)
        SubtitleStyle.instance.alphaFlow.onEach { alpha ->
            mLinearInvasion.setFloatBgAlpha(alpha)
        }.flowOn(Dispatchers.Main).launchIn(scope)
        toolbarEventFlow.debounce(500L).onEach { intent ->
            if (intent?.action == "action_fluid_language_changed") {
                // The language-changed flag is read before the labels refresh, and it decides
                // whether the error layer is hidden.
                val hideError = SubtitlePrefDb.isLanguageChanged()
                setLanguageSettingText()
                val subtitleWorkManager = subtitleWorkManager
                if (subtitleWorkManager != null) {
                    GlobalSubtitleServiceProxy.instance.changeLanguage(subtitleWorkManager.getCallId())
                    // The running summary follows the new language.
                    GlobalRecordManager.configSummaryLanguage()
                }
                updateLoadingView(true, hideError)
            }
        }.launchIn(scope)
    }

    override fun onDetachedFromWindow() {
        // The lifecycle ends first, so the collectors stop before the cleanup below. Listeners,
        // posted runnables, dialogs, animations, physics and the blink job are then released;
        // cancelling the animator sets runs their cancel listeners.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        unregisterLanguageReceiver()
        removeAutoHide()
        mCoverLay.removeCallbacks(coverTimeoutRunnable)
        ExitSpeechTextDialog.getDialog(subtitleWorkManager?.getCallId()).dismiss()
        stopSubtitleData()
        mFluidSettingPage.dismiss()
        mKeyEventWatcher.unregister()
        isAnimating = false
        hideAnimSet?.cancel()
        showAnimSet?.cancel()
        mDragAnimManager.releasePhysics()
        saveJob?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(motionEvent: MotionEvent?): Boolean {
        // Every event first cancels auto-hide, and the branch order below sets precedence. The
        // drag bar on an expanded card gets default handling, and a visible cover takes every
        // touch on it. An open preview is never intercepted, and crop and retry touches pass
        // through. The split button is intercepted only when collapsed, and the error layer always
        // is.
        removeAutoHide()
        if (motionEvent != null) {
            val rawX = motionEvent.rawX
            val rawY = motionEvent.rawY
            if (motionEvent.action == MotionEvent.ACTION_CANCEL || motionEvent.action == MotionEvent.ACTION_UP) {
                mDragAnimManager.endDrag()
            }
            if (isToolBarShown && isTouchInView(mDragBarBtn, rawX, rawY)) {
                val onInterceptTouchEvent = super.onInterceptTouchEvent(motionEvent)
                AppLog.info(TAG, "onInterceptTouchEvent mDragBar result = $onInterceptTouchEvent")
                return onInterceptTouchEvent
            } else if (mCoverLay.visibility == VISIBLE && isTouchInView(mCoverLay, rawX, rawY)) {
                AppLog.info(TAG, "onInterceptTouchEvent coverLay true")
                return true
            } else if (mPictureFrameLayout.childCount > 0) {
                AppLog.info(TAG, "onInterceptTouchEvent pictureLayout false")
                return false
            } else if (isTouchInView(mBottomBar.mCropBtn, rawX, rawY)) {
                AppLog.info(TAG, "onInterceptTouchEvent cropBtn false")
                return false
            } else if (isTouchSplitBtn(rawX, rawY)) {
                val isToolBarShown = isToolBarShown
                AppLog.info(
                    TAG,
                    "onInterceptTouchEvent x=" + rawX + ", y= " + rawY + ", result = " + isToolBarShown
                )
                return !isToolBarShown
            } else if (isTouchInView(getTryFailTextView(), rawX, rawY)) {
                AppLog.info(
                    TAG,
                    "onInterceptTouchEvent tryFail x=" + rawX + ", y= " + rawY + ", false"
                )
                return false
            } else if (isTouchInView(mAutoTextView.mErrorView.mErrorLay, rawX, rawY)) {
                AppLog.info(
                    TAG,
                    "onInterceptTouchEvent errorView x=" + rawX + ", y= " + rawY + ", true"
                )
                return true
            }
        }
        val result = super.onInterceptTouchEvent(motionEvent)
        AppLog.info(TAG, "onInterceptTouchEvent end, result = $result")
        return result
    }

    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        // A collapsed card consumes touches without acting on them.
        if (!isToolBarShown) {
            AppLog.warn(TAG, "onTouchEvent: is float return")
            return true
        }
        when (motionEvent?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Down resets the resize and drag flags for a new gesture.
                isWindowDragging = false
                windowMoved = false
                isDragStarted = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isDragging) {
                    return true
                }
                val moveEvent = motionEvent!!
                if (dragSide == DockSide.NONE) {
                    // A whole-card drag starts once the move passes touchSlop on either axis, with
                    // bounds taken from the down snapshot. After it starts, every move goes to
                    // onDrag, even within slop.
                    if (isDragStarted ||
                        abs(moveEvent.rawX - dragState.downX) > touchSlop ||
                        abs(moveEvent.rawY - dragState.downY) > touchSlop
                    ) {
                        if (!isDragStarted) {
                            isDragStarted = true
                            windowBounds.set(
                                -(screenWidth - dragState.lastWidth) / 2.0f + edgeMargin,
                                -(screenHeight - dragState.lastHeight) / 2.0f + bottomSpace,
                                (screenWidth + dragState.lastWidth) / 2.0f - edgeMargin,
                                (screenHeight + dragState.lastHeight) / 2.0f - topSpace
                            )
                            mDragAnimManager.beginDrag(
                                moveEvent.rawX,
                                moveEvent.rawY,
                                dragState,
                                windowBounds,
                                moveEvent
                            )
                        }
                        mDragAnimManager.onDrag(moveEvent)
                    }
                } else {
                    // Corner drags resize the card instead of moving it.
                    handleDragMove(moveEvent)
                }
            }
            MotionEvent.ACTION_UP -> {
                mDragAnimManager.endDrag()
                // Only the vertical subclass saves its position here.
                if (this is SubTitleVerticalView) {
                    savedInnerPosition = getInnerPosition()
                }
                isWindowDragging = false
                isDragStarted = false
                scheduleAutoHide()
            }
            MotionEvent.ACTION_CANCEL -> {
                mDragAnimManager.endDrag()
                isWindowDragging = false
                isDragStarted = false
            }
            // A touch outside closes the exit dialog and collapses the card, unless it is locked.
            MotionEvent.ACTION_OUTSIDE -> {
                ExitSpeechTextDialog.getDialog(subtitleWorkManager?.getCallId()).dismiss()
                if (!SubtitleViewManager.instance.isLocked) {
                    unFoldAnim(false)
                }
            }
        }
        if (motionEvent?.action == MotionEvent.ACTION_UP ||
            motionEvent?.action == MotionEvent.ACTION_CANCEL ||
            motionEvent?.action == MotionEvent.ACTION_OUTSIDE
        ) {
            // Sizes are saved only after a resize on an expanded card: the window in dp under the
            // size prefix, and the panel in px under the screen prefix. setVerticalState and
            // playShowAnimation read the dp entry back.
            if (windowMoved && isToolBarShown) {
                SubtitlePrefDb.setFluidWindowSize(
                    getSizeSavePrefix(),
                    pxToDp(currentWindowWidth),
                    pxToDp(currentWindowHeight)
                )
                SubtitlePrefDb.setFluidWindowSize(
                    getScreenSizeSavePrefix(),
                    mPanelContainer.measuredWidth,
                    mPanelContainer.measuredHeight
                )
            }
            windowMoved = false
        }

        super.onTouchEvent(motionEvent)
        return true
    }

    override fun onMeetingEnded() {
        // Export runs only when no exit is pending, the card is attached, subtitles exist and the
        // audio app is not the telecom one. The export is posted to the main thread.
        if (!SubtitleViewManager.instance.pendingFlag) {
            AppLog.debug(TAG, "meetingExit(), fluidView")
            if (isAttachedToWindow) {
                val subtitles = SubtitleDataPool.getInstance(runningCallId)?.getRealShowResult()
                if (!subtitles.isNullOrEmpty()) {
                    VoipScenesManager.checkTelecomAudioAppName { useTelecom: Boolean ->
                        AppLog.debug(TAG, "checkUseTelecomAudioAppName()," + !useTelecom)
                        if (!useTelecom) {
                            ThreadUtils.postToMain {
                                dealWithExportToNote()
                            }
                        }
                    }
                }
            }
        }
    }

    fun setCallType(callType: Int?) {
        mAutoTextView.callType = callType
        mLinearInvasion.setCallType(callType, isVertical)
    }

    fun onConfigChanged(configuration: Configuration) {
        // Refreshes the locale flag and labels, re-renders the text and the float tip, and closes
        // settings; window geometry is not recomputed here.
        AppLog.info(TAG, "onConfigurationChanged: updateDarkDialog")
        updateLanguageConfig()
        setLanguageSettingText()
        mAutoTextView.refreshAdapterDeferred()
        mLinearInvasion.refreshNonContentTip()
        mFluidSettingPage.dismiss()
    }

    override fun setUserOfflineModel(offline: Boolean) {
        // The tip pref changes on the caller thread, while the flag and labels change on main. The
        // log line runs before the assignment, so it prints the old value.
        if (offline) {
            SubtitlePrefDb.setOfflineTipEnabled(false)
        }
        ThreadUtils.postToMain {
            AppLog.info(TAG, "setUserOfflineModel, offline = $isOffline")
            isOffline = offline
            setLanguageSettingText()
        }
    }

    fun setVerticalState(vertical: Boolean) {
        // isVertical is set first, since mWindowMinHeight and mWindowDefaultHeight read it lazily.
        isVertical = vertical
        val isPad = ScreenUtils.isTabletDevice()
        if (isPad || isVertical || FoldModeUtils.isFoldScreen()) {
            topSpace = DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.dp_4) +
                mStatusBarHeight
        }
        val screenW = ScreenUtils.getScreenWidth(context)
        val screenH = ScreenUtils.getScreenHeight(context)
        val maxWidth = screenW - edgeMargin * 2
        val maxHeight = screenH - (bottomSpace + topSpace)
        mRootViewLayoutParams.setMargins(0, 0, 0, 0)
        val dpWindowSize = SubtitlePrefDb.getFluidWindowSize(getSizeSavePrefix())
        // A saved dp size wins over the defaults. Tablets clamp both dimensions to the work area,
        // while other devices only raise the height to the minimum.
        if (dpWindowSize.first > 0) {
            val subtitleWindowWidth = dpToPx(dpWindowSize.first)
            val subtitleWindowHeight = dpToPx(dpWindowSize.second)
            if (isPad) {
                mWindowLayoutParams.width = if (subtitleWindowWidth < maxWidth) subtitleWindowWidth else maxWidth
                mWindowLayoutParams.height = if (subtitleWindowHeight < maxHeight) subtitleWindowHeight else maxHeight
            } else {
                mWindowLayoutParams.width = subtitleWindowWidth
                mWindowLayoutParams.height =
                    if (subtitleWindowHeight < mWindowMinHeight) mWindowMinHeight else subtitleWindowHeight
            }
        } else {
            // Without a saved size, the grid width and the default height are used.
            mWindowLayoutParams.width = calcWindowWidth(screenW, mResponsiveUIModel)
            mWindowLayoutParams.height = mWindowDefaultHeight
        }
        mRootViewLayoutParams.width = mWindowLayoutParams.width
        mRootViewLayoutParams.height = mWindowLayoutParams.height
        mWindowLayoutParams.x = 0
        lastWindowX = 0
        val windowWidthSizeClass = mResponsiveUIModel.windowSizeClass().windowWidthSizeClass
        val sizeClassOffset = if (windowWidthSizeClass == WindowWidthSizeClass.Medium) {
            DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.dp_30)
        } else if (windowWidthSizeClass == WindowWidthSizeClass.Expanded) {
            DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.dp_160)
        } else {
            DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.dp_170)
        }

        val offset = if (isPad) DimenUtils.getDimenPx(this@SubTitleFluidView, R.dimen.dp_160) else sizeClassOffset
        // (screenH - height) / 2 would rest the card on the bottom edge, and the offset lifts it:
        // screen 2400, height 400 and a 510 px offset give 1000 - 510 = 490.
        mWindowLayoutParams.y = (screenH - mWindowLayoutParams.height) / 2 - offset
        // A negative y that would put the top edge past the bottomSpace limit is clamped to that
        // limit.
        if (mWindowLayoutParams.y < 0 &&
            abs(mWindowLayoutParams.y) + mWindowLayoutParams.height / 2 > (screenH - bottomSpace - topSpace) / 2
        ) {
            mWindowLayoutParams.y = (screenH - bottomSpace - topSpace - mWindowLayoutParams.height) / 2 * -1
        }
        // The snapshot and bounds are updated to the new geometry, so the first drag uses them.
        dragState.lastX = mWindowLayoutParams.x
        dragState.lastY = mWindowLayoutParams.y
        dragState.lastWidth = mWindowLayoutParams.width
        dragState.lastHeight = mWindowLayoutParams.height
        windowBounds.set(
            -(screenWidth - dragState.lastWidth) / 2.0f + edgeMargin,
            -(screenHeight - dragState.lastHeight) / 2.0f + bottomSpace,
            (screenWidth + dragState.lastWidth) / 2.0f - edgeMargin,
            (screenHeight + dragState.lastHeight) / 2.0f - topSpace
        )
        // The drag manager gets the limits, and this view becomes its listener for physics
        // callbacks.
        mDragAnimManager.init(bottomSpace, topSpace, screenW, screenH, windowBounds)
        mDragAnimManager.addListeners(this, this)
        if (isImmersive) {
            showToolBar(false)
        }
    }

    open fun showProcessBar(show: Boolean) {
        // Any earlier timeout is removed first. Showing the cover starts a new 120 s timeout that
        // hides it again.
        AppLog.debug(TAG, "showProcessBar:$show")
        mCoverLay.removeCallbacks(coverTimeoutRunnable)
        if (show) {
            mCoverLay.visibility = VISIBLE
            mCoverLay.postDelayed(coverTimeoutRunnable, 120000L)
        } else {
            mCoverLay.visibility = GONE
        }
        invalidate()
    }

    /**
     * 更新字幕语言
     */
    override fun updateSubtitleLanguage(text: Array<String>?) {
        // The labels change only for a non-null array. The content always refreshes, and the error
        // is hidden when the language has changed.
        super.updateSubtitleLanguage(text)
        if (text != null) {
            setLanguageSettingText(text)
        }
        refreshContent(SubtitlePrefDb.isLanguageChanged())
    }

    companion object {
        private const val TAG = "SubTitleFluidView"

        /**
         * A companion field, so every instance reads and writes the same value.
         */
        var savedInnerPosition = 0f

        private fun dpToPx(value: Int): Int {
            // Rounds half up: 101 dp at density 2.75 is 277.75 + 0.5, stored as 278, and pxToDp
            // turns 278 back into 101.
            return (value * AccessibilityApplication.getContext().resources.displayMetrics.density + 0.5f).toInt()
        }

        private fun pxToDp(value: Int): Int {
            return (value / AccessibilityApplication.getContext().resources.displayMetrics.density + 0.5f).toInt()
        }

        fun createWindowLayoutParams(): WindowManager.LayoutParams {
            val params = WindowManager.LayoutParams()
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            params.format = PixelFormat.TRANSLUCENT
            // CENTER gravity makes x and y offsets from the screen centre, which every position
            // calculation in this class assumes.
            params.gravity = Gravity.CENTER
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.flags = 209716008
            params.title = ""
            return params
        }

        fun createLayoutParams(type: Int): WindowManager.LayoutParams {
            val params = WindowManager.LayoutParams()
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            params.format = PixelFormat.TRANSLUCENT
            params.gravity = Gravity.CENTER
            // Type 1 is the full-screen proxy window and type 2 is full width with wrap-content
            // height; any other value keeps the default size and flags.
            when (type) {
                1 -> {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT
                    params.height = WindowManager.LayoutParams.MATCH_PARENT
                    params.flags = 24
                    params.windowAnimations = R.style.SubTitleFluidAnim
                }
                2 -> {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT
                    params.flags = 262184
                }
            }
            // These flags are ORed in for every type, on top of the per-type value.
            params.flags = params.flags or 0x800000 or 0x200 or 0x4000000 or 0x100 or 0x8000000
            params.title = ""
            return params
        }
    }

    /**
     * [SubTitleFluidView] 动画更新绘制View
     */
    inner class ProxyDrawView(context: Context) : View(context) {
        override fun onDetachedFromWindow() {
            // Removing the proxy also cancels auto-hide and removes the card window if it is still
            // attached.
            super.onDetachedFromWindow()
            this@SubTitleFluidView.removeAutoHide()
            if (this@SubTitleFluidView.isAttachedToWindow) {
                mWindowManager.removeView(this@SubTitleFluidView)
            }
        }

        override fun onDraw(canvas: Canvas) {
            // Translates to the card's top-left corner from its centre offset: a 1080 px screen, a
            // 600 px card and x 0 give 240. needsDraw is then set, so dispatchDraw paints the
            // card's children onto this canvas.
            canvas.translate(
                (mWindowLayoutParams.x + screenWidth / 2 - this@SubTitleFluidView.measuredWidth / 2).toFloat(),
                (mWindowLayoutParams.y + screenHeight / 2 - this@SubTitleFluidView.measuredHeight / 2).toFloat()
            )
            this@SubTitleFluidView.needsDraw = true
            this@SubTitleFluidView.draw(canvas)
        }
    }
}
