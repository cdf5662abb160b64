/*
 * Receives a parameter's new value by name, typed only as Any.
 */
package com.oplus.vfxsdk.common.parameter

fun interface IUpdate {
    fun updateValue(name: String, value: Any)
}
