package com.coloros.accessibilityassistant.aikit.common.utils

import android.content.Context

/**
 * ContextInitHelper
 *
 * 用于初始化ContextProvider
 */
object ContextInitHelper {

    interface ContextOwner {
        val context: Context?
    }

    /**
     * 使用拥有 context 的组件来初始化 ContextProvider。
     *
     * @param component 任何实现了ContextOwner 的对象，例如：Activity、Fragment 、Service等
     */
    fun initContextFromComponent(component: ContextOwner) {
        // A null context or application context is skipped silently. Only the application context
        // is handed on.
        component.context?.applicationContext?.let { app ->
            ContextProvider.initContextIfNeeded(app)
        }
    }
}
