/*
 * Process-wide holder of the subtitle font size and background alpha, published as StateFlows that
 * start from the values stored in SubtitlePrefDb. Each emit method takes an explicit value or,
 * given null, reloads the stored preference, and pushes it into its flow.
 */
package com.coloros.accessibilityassistant.repository

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.absoluteValue

class SubtitleStyle private constructor() {

    companion object {
        private const val TAG = "SubtitleStyle"

        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SubtitleStyle()
        }

        val instance: SubtitleStyle by instanceLazy

        /**
         * 将透明度转换为 0~255 的整数值，大于 1 时按 1 处理
         */
        fun Float.toAlphaValue(): Int {
            // Values above 1 become 1 and others lose their sign, then the product truncates: 0.95
            // gives 242 and -0.5 gives 127.
            val alpha = if (this > 1.0f) 1.0f else this.absoluteValue
            return (255 * alpha).toInt()
        }
    }

    enum class FontSizeLevel(val fontSize: Int, val desc: Int) {
        SMALL(14, R.string.font_size_small),
        DEFAULT(16, R.string.font_size_default),
        MEDIUM(18, R.string.font_size_medium),
        LARGE(20, R.string.font_size_large),
        XLARGE(22, R.string.font_size_xlarge);

        companion object {
            fun fromLevel(level: Int): FontSizeLevel {
                // The level is the ordinal, so 4 gives XLARGE while -1 or 5 fall back to DEFAULT.
                return if (level < 0 || level > values().size - 1) DEFAULT else values()[level]
            }
        }
    }

    /**
     * Declared before the init block so they exist when init writes to them.
     */
    private var _fontSizeFlow = MutableStateFlow(FontSizeLevel.DEFAULT)
    private var _alphaFlow = MutableStateFlow(0.95f)

    init {
        AppLog.error(TAG, "SubtitleStyle: init()")
        emitSubtitleFontSize()
        emitSubtitleBackgroundAlpha()
    }

    fun emitSubtitleBackgroundAlpha(alpha: Float? = null) {
        val targetAlpha = alpha ?: SubtitlePrefDb.getSubtitleBackgroundAlpha()
        // A StateFlow skips a value equal to its current one, so collectors then see no new
        // emission.
        _alphaFlow.value = targetAlpha
        AppLog.debug(TAG, "emitSubtitleBackgroundAlpha: alpha = $alpha  targetAlpha= $targetAlpha")
    }

    fun emitSubtitleFontSize(level: Int? = null) {
        val fontSizeLevel = FontSizeLevel.fromLevel(level ?: SubtitlePrefDb.getSubtitleFontSize())
        _fontSizeFlow.value = fontSizeLevel
        AppLog.debug(TAG, "emitSubtitleFontSize: level= $level  fontSizeLevel= $fontSizeLevel")
    }

    val fontSizeFlow: StateFlow<FontSizeLevel> = _fontSizeFlow

    val alphaFlow: StateFlow<Float> = _alphaFlow

    val fontSize: Int get() = fontSizeFlow.value.fontSize
}
