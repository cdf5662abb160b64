/*
 * Integer parameter animated by an int ObjectAnimator from its current value through
 * ParameterIntProperty.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.ObjectAnimator

internal class ParameterInt(param: Param<Int>, update: IUpdate) :
    AbsParameter<Int>(param, update) {
    override fun createAnimator(endValue: Int): ObjectAnimator {
        return ObjectAnimator.ofInt(this, ParameterIntProperty(), value, endValue)
    }
}
