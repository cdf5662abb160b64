/*
 * Builds a toolbar whose layout, menu and navigation icon are chosen by the configuration's night
 * mode. The dark variant is inflated through a dark-themed context that carries theme overlays.
 * Menu clicks come back to this class, which reports a settings-button click and consumes every
 * item.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.garberex.appcompat.toolbar.COUIToolbar

@SuppressLint("RestrictedApi")
class SubtitleToolBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), Toolbar.OnMenuItemClickListener {

    /**
     * Looked up on first use, which happens after init has inflated the layout.
     */
    private val mToolbar by lazy { requireViewById<COUIToolbar>(R.id.subtitle_toolbar) }

    init {
        // The theme choice follows the current night mode of the configuration.
        if (isDarkMode()) {
            var wrapped = ContextThemeWrapper(
                context,
                com.coloros.accessibilityassistant.common.R.style.AppThemeDark
            )
            // Overlays are applied to the wrapper before inflating, so the dark layout picks them
            // up.
            COUIThemeOverlay.getInstance().applyThemeOverlays(wrapped)
            inflate(wrapped, R.layout.merge_subtitle_toolbar_dark, this)
            mToolbar.inflateMenu(R.menu.menu_subtitle_toolbar_dark)
            mToolbar.setNavigationIcon(R.drawable.icon_expend_new_24_dark)
        } else {
            inflate(context, R.layout.merge_subtitle_toolbar, this)
            mToolbar.inflateMenu(R.menu.menu_subtitle_toolbar)
            mToolbar.setNavigationIcon(R.drawable.icon_expend_new_24)
        }
        mToolbar.setOnMenuItemClickListener(this)
        mToolbar.setNavigationContentDescription(com.coloros.accessibilityassistant.common.R.string.enter_fluid_card)
        // The navigation listener returns at once, so the icon does nothing on click here.
        mToolbar.setNavigationOnClickListener {
            return@setNavigationOnClickListener
        }
    }

    private fun isDarkMode(): Boolean {
        return (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.setting_button -> {
                SubtitleReporterOs14.reportEventClickSettingBtn()
            }
        }
        // Returns true for every item, including items other than the settings button.
        return true
    }
}
