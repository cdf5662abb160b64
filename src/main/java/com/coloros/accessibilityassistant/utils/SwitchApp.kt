/*
 * Holds one app's row in a switch list: its package, label and icon, plus installed, checked and
 * blacklist flags. The icon is marked transient, so Java and Gson serialisation skip it.
 */
package com.coloros.accessibilityassistant.utils

import android.graphics.drawable.Drawable
import androidx.annotation.Keep
import java.util.Objects

/**
 * 应用开关信息类
 */
@Keep
data class SwitchApp(var pkgName: String) {

    /***  应用名  */
    var appName: String? = null

    /***  应用图标  */
    @Transient
    var icon: Drawable? = null

    /***  应用是否安装  */
    var isInstall: Boolean = false

    /***  用户是否勾选中该Item  */
    var isChecked: Boolean = false

    /***  是否在黑名单中  */
    var isBlacklist: Boolean = false

    /**
     * 包名是否在 Meet 应用列表中
     */
    val isMeetApp: Boolean
        get() = SupportAppsUtil.getMeetAppPackages().contains(pkgName)

    /**
     * Equality and hashCode use only pkgName and isChecked. Toggling isChecked on an item held in
     * a hash set or used as a map key therefore changes its hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || SwitchApp::class.java != other.javaClass) return false
        val that = other as SwitchApp
        return isChecked == that.isChecked && pkgName == that.pkgName
    }

    override fun hashCode(): Int {
        return Objects.hash(pkgName, isChecked)
    }

    override fun toString(): String {
        return "packageName: $pkgName check:$isChecked"
    }
}
