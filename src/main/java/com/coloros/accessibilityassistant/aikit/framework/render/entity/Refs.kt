/*
 * Carries the same three numbers as PageIndex plus a position string, and H5TranceData holds a
 * list of these.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

@Keep
data class Refs(val pageNum: Int, val startPos: Int, val endPos: Int, val position: String)
