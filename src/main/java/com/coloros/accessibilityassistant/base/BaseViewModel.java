/*
 * Shared ViewModel base for UI controllers, adding an overridable release hook.
 */
package com.coloros.accessibilityassistant.base;

import androidx.lifecycle.ViewModel;

/**
 * Project: AccessibilityAssistant
 * <p>
 * viewModel基类，ui控制类
 */
public class BaseViewModel extends ViewModel {

    /**
     * Empty by default, so calling it does nothing unless a subclass overrides it.
     */
    public void release() {

    }
}
