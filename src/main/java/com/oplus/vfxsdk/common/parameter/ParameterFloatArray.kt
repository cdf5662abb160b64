/*
 * FloatArray parameter animated through ofObject, because arrays need an evaluator to blend start
 * and end.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.ObjectAnimator

internal class ParameterFloatArray(param: Param<FloatArray>, update: IUpdate) :
    AbsParameter<FloatArray>(param, update) {

    override fun createAnimator(endValue: FloatArray): ObjectAnimator {
        // Without a reuse array, this evaluator returns a new array each frame.
        val evaluator = FloatArrayEvaluator()
        return ObjectAnimator.ofObject(
            this, ParameterFloatArrayProperty(), evaluator, value, endValue
        )
    }
}
