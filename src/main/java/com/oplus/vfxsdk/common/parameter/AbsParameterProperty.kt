/*
 * Lets ObjectAnimator read an AbsParameter's value and write animated frames back through
 * updateValue, skipping values that compare equal.
 */
package com.oplus.vfxsdk.common.parameter

import android.util.Property

abstract class AbsParameterProperty<T : AbsParameter<V>, V>(type: Class<V>) :
    Property<T, V>(type, "Parameter") {
    final override fun get(parameter: T): V {
        return parameter.value
    }

    final override fun set(parameter: T, value: V) {
        if (parameter.value != value) {
            parameter.updateValue(value)
        }
    }
}
