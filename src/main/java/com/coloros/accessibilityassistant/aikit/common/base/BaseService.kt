/*
 * Base service that serves itself as the ContextOwner context and hands itself to
 * ContextInitHelper once super.onCreate has run.
 */
package com.coloros.accessibilityassistant.aikit.common.base

import android.app.Service
import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.ContextInitHelper

/**
 * Service 基类。
 */
abstract class BaseService : Service(), ContextInitHelper.ContextOwner {

    override val context: Context get() = this

    override fun onCreate() {
        super.onCreate()
        ContextInitHelper.initContextFromComponent(this)
    }

}
