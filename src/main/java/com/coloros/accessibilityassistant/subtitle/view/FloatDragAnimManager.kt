/*
 * Moves a floating window by drag and release using a physics engine. A drag behavior follows the
 * finger, and a fling behavior with spring and damping settles the window inside a bound
 * rectangle. init must run first to build the UIItem, both behaviors and the animator. beginDrag,
 * onDrag and endDrag then feed touch events, and a VelocityTracker collects them so endDrag can
 * pass the release velocity on. addListeners wraps the caller's listener to keep a moving flag,
 * which isMoving combines with the drag state. releasePhysics drops the engine objects.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.graphics.RectF
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DimenUtils
import com.oplus.physicsengine.engine.AnimationListener
import com.oplus.physicsengine.engine.AnimationUpdateListener
import com.oplus.physicsengine.engine.BaseBehavior
import com.oplus.physicsengine.engine.DragBehavior
import com.oplus.physicsengine.engine.FlingBehavior
import com.oplus.physicsengine.engine.PhysicalAnimator
import com.oplus.physicsengine.engine.UIItem

/**
 * Description : 弹性动画管理类
 */
class FloatDragAnimManager {
    /**
     * Obtained in beginDrag or onDrag, then recycled and set to null in endDrag.
     */
    private var velocityTracker: VelocityTracker? = null
    private var physicalAnimator: PhysicalAnimator? = null
    private var dragBehavior: DragBehavior? = null
    private var flingBehavior: FlingBehavior? = null
    private var uiItem: UIItem? = null
    /**
     * True only between beginDrag and endDrag. While it is false, onDrag and endDrag return early.
     */
    private var dragging = false
    /**
     * Written only by the wrapped animation listener: true on start, false on end or cancel.
     */
    private var moving = false
    private var offsetX = 0
    private var offsetY = 0
    private var smallGap = DimenUtils.dpToPx(R.dimen.dp_6)
    private var largeGap = DimenUtils.dpToPx(R.dimen.dp_40)
    private var mediumGap = DimenUtils.dpToPx(R.dimen.dp_20)
    private val rectBuffer = RectF()
    /**
     * Read in endDrag to cap the release velocity on each axis.
     */
    private val maxFlingVelocity: Float by lazy {
        ViewConfiguration.get(AccessibilityApplication.getContext()).scaledMaximumFlingVelocity
            .toFloat()
    }

    /**
     *
     * 开始拖拽
     *
     * @param x 窗口坐标X
     * @param y 窗口坐标Y
     * @param position 上次的位置信息
     */
    fun beginDrag(x: Float, y: Float, position: WindowPosition, boundRectF: RectF, motionEvent: MotionEvent) {
        // Local copy so the nullable field is smart-cast for the rest of the method.
        val dragBehavior = dragBehavior
        if (dragBehavior == null) {
            AppLog.warn(TAG, "beginDrag mPhysics is null")
            return
        }
        dragging = true
        AppLog.debug(TAG, "beginDrag:lastWidth =  $position $boundRectF")

        // Bounds and size are applied on every drag start, because initPhysicsProperty builds the
        // fling behavior only once with the first boundRectF.
        flingBehavior?.setConstraintRect(boundRectF)
        uiItem?.setStartPosition(position.getLastX(), position.getLastY())
        dragBehavior.applySizeChanged(position.getLastWidth(), position.getLastHeight())
        flingBehavior?.applySizeChanged(position.getLastWidth(), position.getLastHeight())
        // Clears samples from the previous gesture so they do not affect this drag's release
        // velocity.
        resetVelocityTracker()
        // Gets the touch point together with the window's last position, so the behavior can move
        // the window relative to where it was grabbed.
        dragBehavior.beginDrag(x, y, position.getLastX(), position.getLastY())
        // Records the down event so the velocity sample starts at the grab point.
        velocityTracker?.addMovement(motionEvent)
    }

    fun endDrag(removeView: Boolean = true) {
        val dragBehavior = dragBehavior
        // Warns only when removeView is true, so callers that pass false can end quietly when no
        // drag is active.
        if (dragBehavior == null || !dragging) {
            if (removeView) {
                AppLog.warn(TAG, "endDrag mPhysics is ${dragBehavior == null}, isDragging = ${!dragging}")
            }

            return
        }
        dragging = false
        // Units of 1000 give pixels per second. For example, 30 px moved in 20 ms gives 1500 px/s,
        // clipped to maxFlingVelocity if it is higher.
        velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity)
        val xVel = velocityTracker?.xVelocity ?: 0f
        val yVel = velocityTracker?.yVelocity ?: 0f
        // Handing the velocity to the drag behavior ends the drag. The stop action registered in
        // initPhysicsProperty then calls startFling.
        dragBehavior.endDrag(xVel, yVel)
        velocityTracker?.recycle()
        velocityTracker = null
        AppLog.debug(TAG, "endDrag xVel = $xVel, yVel = $yVel")
    }

    /**
     * 初始化窗口在最左边或者最右边时，距离边界的间距
     */
    fun init(largeGap: Int, middleGap: Int, offsetX: Int, offsetY: Int, boundRectF: RectF) {
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.largeGap = largeGap
        mediumGap = middleGap
        initPhysicsProperty(boundRectF)
    }

    /**
     *
     * 窗口在拖拽时的监听事件，传递给上层业务
     *
     * @param listener 对子组件的吸附动作完成监听
     * @param updateListener 具体动画过程的位置、角度等改变的回调监听
     */
    fun addListeners(listener: AnimationListener, updateListener: AnimationUpdateListener) {
        // The wrapped listener is registered for the fling behavior only, so moving tracks the
        // fling animation and not the drag.
        physicalAnimator?.addAnimationListener(object : AnimationListener {
            override fun onAnimationCancel(behavior: BaseBehavior) {
                moving = false
                listener.onAnimationCancel(behavior)
                AppLog.debug(TAG, "onAnimationCancel ${dragBehavior?.isDragging()}")
            }

            override fun onAnimationEnd(behavior: BaseBehavior) {
                moving = false
                listener.onAnimationEnd(behavior)
                AppLog.debug(TAG, "onAnimationEnd ${dragBehavior?.isDragging()}")
            }

            override fun onAnimationStart(behavior: BaseBehavior) {
                moving = true
                listener.onAnimationStart(behavior)
                AppLog.debug(TAG, "onAnimationStart ${dragBehavior?.isDragging()}")
            }

        }, flingBehavior)
        // Position updates are registered for both behaviors, so the caller gets them during the
        // drag and during the fling.
        physicalAnimator?.addAnimationUpdateListener(updateListener, dragBehavior, flingBehavior)
    }

    fun isMoving(output: Boolean = true): Boolean {
        if (output) {
            AppLog.debug(
                TAG,
                "isMoverMoving animatorIsMove = $moving ${dragBehavior?.isDragging()}"
            )
        }
        // Reports motion while the fling animation runs or while the drag behavior is still
        // dragging.
        return moving || dragBehavior?.isDragging() == true
    }

    /**
     * 初始化一些拖拽物理引擎的环境参数
     */
    private fun initPhysicsProperty(boundRectF: RectF) {
        // Each engine object is created only if absent, so a repeated init reuses the existing
        // ones and keeps their first settings.
        if (uiItem == null) {
            uiItem = UIItem()
        }
        AppLog.debug(TAG, "init:boundRectF = $boundRectF")
        if (flingBehavior == null) {
            flingBehavior = FlingBehavior(1, boundRectF).setSpringProperty(
                5.5f,
                1.1f
            ).setLinearDamping(5.0f).applyTo(uiItem) as FlingBehavior
        }
        if (dragBehavior == null) {
            // Touching the window during a fling stops the fling, and releasing it starts the
            // fling again. Both behaviors act on the same uiItem.
            dragBehavior = DragBehavior().withStartAction { stopFling() }
                .withStopAction { startFling() }
                .setSpringProperty(
                    16.0f,
                    0.6f
                )
                .applyTo(uiItem) as DragBehavior
        }

        if (physicalAnimator == null) {
            physicalAnimator = PhysicalAnimator.create(AccessibilityApplication.getContext())
            physicalAnimator?.setDebugMode(AppLog.isDebuggable())
            // Both behaviors share one animator, which is created only when it is still null.
            physicalAnimator?.addBehavior(dragBehavior)
            physicalAnimator?.addBehavior(flingBehavior)
        }
    }

    fun stopFling() {
        flingBehavior?.stop()
    }

    private fun startFling() {
        flingBehavior?.start()
    }

    private fun resetVelocityTracker() {
        // Reuses an existing tracker by clearing it, and obtains a new one otherwise.
        velocityTracker?.apply {
            clear()
        } ?: run { velocityTracker = VelocityTracker.obtain() }
    }

    private fun ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * 窗口拖拽过程中的位置改变的处理
     * @param motionEvent 触摸点的事件
     */
    fun onDrag(motionEvent: MotionEvent) {
        // Requires a prior beginDrag. Moves that come after endDrag are ignored.
        if (dragBehavior == null || !dragging) {
            AppLog.warn(TAG, "onDrag mPhysics is null")
            return
        }
        // Raw screen coordinates, not view-relative ones, are passed to the drag behavior.
        val rawX = motionEvent.rawX
        val rawY = motionEvent.rawY
        dragBehavior?.onDragging(rawX, rawY)
        // The tracker may be null here only if it was never obtained, so one is created before
        // adding the move.
        ensureVelocityTracker()
        velocityTracker?.addMovement(motionEvent)
    }

    /**
     *
     * 释放物理动画引擎
     *
     */
    fun releasePhysics() {
        AppLog.debug(TAG, "releasePhysics")
        // Errors are logged, not thrown. If release throws, the three fields stay set. uiItem is
        // kept in either case.
        runCatching {
            physicalAnimator?.release()
            physicalAnimator = null
            dragBehavior = null
            flingBehavior = null
        }.onFailure {
            AppLog.error(TAG, "mPhysics release error: ${it.message}")
        }
    }

    /**
     * 停止已启动的动画
     */
    fun stopPhysics() {
        // endDrag runs first so an active drag ends through its normal path. The fling it may
        // start is then stopped, and dragging is cleared even if endDrag returned early.
        endDrag()
        flingBehavior?.stop()
        dragging = false
        AppLog.debug(TAG, "mPhysics has been stopped")
    }

    companion object {
        private const val TAG = "FloatDragAnimManager"
    }
}
