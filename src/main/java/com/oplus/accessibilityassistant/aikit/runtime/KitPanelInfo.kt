/*
 * Mutable description of a kit panel: task id, kit name, package and launch bundle.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.os.Bundle

data class KitPanelInfo(
    var taskId: Int = -1,
    var kitName: String = "",
    var packageName: String = "",
    var bundle: Bundle? = null
) {
    /**
     * Read once at construction, so replacing bundle later does not change it.
     */
    var isDirectToKit: Boolean = bundle?.getBoolean("isDirectToKit") ?: false

    override fun toString(): String {
        // Leaves out bundle and the body properties.
        return "KitPanelInfo(taskId=$taskId, KitName=$kitName, packageName=$packageName"
    }

    var callbackRegisterTime: Long = 0
}
