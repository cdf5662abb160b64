/*
 * Holds a single Common value, which LanguageData carries as its languageSource.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

@Keep
data class LanguageSource(val common: Common)
