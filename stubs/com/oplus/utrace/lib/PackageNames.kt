/*
 * Stand-in for the trace service library class com.oplus.utrace.lib.PackageNames: the packages
 * that may host the trace service, in order of preference.
 */
package com.oplus.utrace.lib

object PackageNames {
    @JvmField
    val CORE_APPS: List<String> = listOf("com.oplus.utrace")
}
