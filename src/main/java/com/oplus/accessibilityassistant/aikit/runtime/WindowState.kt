package com.oplus.accessibilityassistant.aikit.runtime

/**
 * Window changes that KitWindowStateManager reports to the kit container: the focused app went
 * into split screen, or another task came to the front.
 */
enum class WindowState {
    WINDOW_SPLIT_SCREEN,
    WINDOW_TASK_CHANGE,
}
