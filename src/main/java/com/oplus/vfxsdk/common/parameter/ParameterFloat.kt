/*
 * Float parameter animated by a float ObjectAnimator from its current value.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.ObjectAnimator

internal class ParameterFloat(param: Param<Float>, update: IUpdate) :
    AbsParameter<Float>(param, update) {

    override fun createAnimator(endValue: Float): ObjectAnimator {
        // The start is the value read when the animator is created.
        return ObjectAnimator.ofFloat(this, ParameterFloatProperty(), value, endValue)
    }
}
