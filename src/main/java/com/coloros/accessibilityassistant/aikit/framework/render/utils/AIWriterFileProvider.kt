/*
 * Subclasses the AndroidX FileProvider without changing its behaviour, and getAuthority returns
 * its fixed authority constant.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.utils

import androidx.core.content.FileProvider

/**
 * A {@link FileProvider} for AI Writer package.
 */
class AIWriterFileProvider : FileProvider() {

    companion object {
        private const val PACKAGE_NAME = "com.coloros.accessibilityassistant.aikit.framework.render.fileprovider"
        fun getAuthority() = PACKAGE_NAME
    }
}
