/*
 * Groups a call id, its info bundle and a subtitle callback into one value.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.os.Bundle
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleServiceProxy

data class SubTitleWrapper(val callId: String?, val info: Bundle?, val listener: GlobalSubtitleServiceProxy.SubtitleCallback?)
