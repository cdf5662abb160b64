/*
 * Holds a file's absolute path and its length together.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import androidx.annotation.Keep

@Keep data class FileProperty(val absolutePath: String, val length: Long)
