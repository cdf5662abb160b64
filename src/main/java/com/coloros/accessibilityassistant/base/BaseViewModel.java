package com.coloros.accessibilityassistant.base;

import androidx.lifecycle.g0_2;

/**
 * Project: AccessibilityAssistant
 * <p>
 * viewModel基类，ui控制类
 */
public class BaseViewModel extends g0_2 {

    /**
     * Does nothing here, so calling it on a plain BaseViewModel is harmless.
     */
    public void release() {

    }
}
