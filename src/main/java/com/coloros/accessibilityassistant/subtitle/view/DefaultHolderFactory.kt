/*
 * Singleton supplier that creates a fresh FloatDragAnimManager on every call.
 */
package com.coloros.accessibilityassistant.subtitle.view

private object DefaultHolderFactory : () -> FloatDragAnimManager {
    override fun invoke(): FloatDragAnimManager = FloatDragAnimManager()
}
