/*
 * Describes a value that can be set at once or animated toward a target with an ObjectAnimator.
 * Configuring calls such as animate, setInterpolator and reset return the parameter so they can be
 * chained. Playback is then started, delayed or cancelled through separate calls.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator

interface IParameter<T> {
    var value: T
    val animator: ObjectAnimator
    /**
     * 创建 ObjectAnimator, 在此处设置 start value 和 end value.
     */
    fun createAnimator(endValue: T): ObjectAnimator
    /**
     * @param endValue 动画的结束值
     */
    fun animate(endValue: T): IParameter<T>

    /**
     * 将立即更新为设置的值
     */
    fun updateValue(value: T)
    /**
     * 设置动画播放的插值器
     */
    fun setInterpolator(interpolator: TimeInterpolator): IParameter<T>
    fun setAnimStartListener(listener: () -> Unit)
    fun setAnimEndListener(listener: () -> Unit)

    fun start(delay: Long)
    fun start()
    fun startDelay(delay: Long)
    fun cancel()
    fun reset(): IParameter<T>
}
