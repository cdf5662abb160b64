/*
 * Base for listeners of global recording status, built on WrapCallBack. Subclasses must implement
 * onRecordStatus and may override onReset, which does nothing here. shouldShowAudioPermission
 * returns true whenever RECORD_AUDIO is not granted to the application context.
 */
package com.coloros.accessibilityassistant.subtitle.globalvoice

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.subtitle.callsummary.WrapCallBack

/**
 * 全局录音通知录音状态的类
 */
abstract class GlobalRecordBase : WrapCallBack() {
    companion object {}

    /**
     *  监听onRecordStatus
     */
    abstract fun onRecordStatus(start: Boolean, status: Int)

    /**
     * 没有录音权限时需要弹出授权提示
     */
    override fun shouldShowAudioPermission(): Boolean =
        ContextCompat.checkSelfPermission(AccessibilityApplication.getInstance(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED

    /**
     * 重置
     */
    open fun onReset() {}

}
