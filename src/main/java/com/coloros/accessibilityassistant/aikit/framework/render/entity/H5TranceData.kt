/*
 * Wraps a list of Refs entries, with @Keep stopping code shrinkers from renaming or removing it.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

@Keep
data class H5TranceData(val refs: List<Refs>)
