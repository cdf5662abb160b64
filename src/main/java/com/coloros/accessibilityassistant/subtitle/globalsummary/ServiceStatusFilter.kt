/*
 * Filters service status updates. The singleton ignores the bundle it receives and returns true
 * only while ApplicationMutualExclusionControl.isRunning, called with three null arguments,
 * returns false.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.os.Bundle
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl

/**
 * 服务状态更新屏蔽处理
 */
internal  object ServiceStatusFilter : (Bundle) -> Boolean {
    override fun invoke(p1: Bundle): Boolean {
        return ApplicationMutualExclusionControl.isRunning(null, null, null).not()
    }
}
