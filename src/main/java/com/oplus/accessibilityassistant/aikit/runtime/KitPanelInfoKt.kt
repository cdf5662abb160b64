/*
 * Null-safe readers of kit panel keys on a Bundle; a null bundle gives false or null.
 */
@file:JvmName("KitPanelInfoKt")

package com.oplus.accessibilityassistant.aikit.runtime

import android.os.Bundle

fun Bundle?.isDirectToKit(): Boolean = this?.getBoolean("isDirectToKit") ?: false

fun Bundle?.getKitPanelHeight(): Int? {
    // A missing key on a non-null bundle gives 0, not null, and the width reader behaves the same
    // way.
    return this?.getInt("kit_panel_height")
}

fun Bundle?.getKitPanelWidth(): Int? {
    return this?.getInt("kit_panel_width")
}

/**
 * bundle 中标识是否是从KIT主界面打开的
 */
fun Bundle?.isKitMainPage(): Boolean {
    return this?.getString("from_source") == "KitMainPage"
}
