/*
 * Preview preference for subtitle font size and background alpha, with an apply button that
 * publishes the values being shown. Values set before binding are cached and pushed into the
 * SubtitleSettingView on each bind. Each apply click emits a pair of the font level ordinal and
 * the alpha on events.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceViewHolder
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitleStyle
import com.coloros.accessibilityassistant.subtitle.view.custom.SubtitleSettingView
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.preference.COUIPreference
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class CustomCOUISubtitlePreviewPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0,
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    private var backgroundAlpha: Float? = null
    private var fontLevel: SubtitleStyle.FontSizeLevel? = null
    private var settingView: SubtitleSettingView? = null
    private var applyButton: COUIButton? = null
    /**
     * No replay and a one-slot buffer that drops the oldest value, so tryEmit always succeeds
     * without suspending; collectors that subscribe later miss earlier clicks.
     */
    private val eventFlow = MutableSharedFlow<Pair<Int, Float>>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val events: SharedFlow<Pair<Int, Float>> = eventFlow


    init {
        layoutResource = R.layout.custom_coui_component_subtitle_preview_preference
    }

    fun setFontLevel(level: SubtitleStyle.FontSizeLevel) {
        // Cached so that a later bind can apply it again; it takes effect at once only if the view
        // is already bound.
        fontLevel = level
        settingView?.setSubtitleFontSize(level)
    }

    fun setBackgroundAlpha(alpha: Float) {
        backgroundAlpha = alpha
        settingView?.setSubtitleBackgroundAlpha(alpha)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        applyButton = holder.findViewById(R.id.btn_subtitles_setting_apply) as? COUIButton
        settingView = holder.findViewById(R.id.subtitle_setting_view) as? SubtitleSettingView
        fontLevel?.let { settingView?.setSubtitleFontSize(it) }
        backgroundAlpha?.let { settingView?.setSubtitleBackgroundAlpha(it) }
        applyButton?.setOnClickListener { onApplyClick(it) }
        // In landscape, -1 clears the button's bottom constraint, and the item height wraps its
        // content.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (applyButton?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                bottomToBottom = -1
            }
            holder.itemView.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun onApplyClick(view: View) {
        // Reads the values back from the view rather than from the cached fields; when no view is
        // bound, nothing is emitted.
        settingView?.let {
            eventFlow.tryEmit(Pair(it.getSubtitleFontSize().ordinal, it.getSubtitleBackgroundAlpha()))
        }
    }
}
