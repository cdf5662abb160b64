/*
 * A bottom-sheet dialog that rearranges its buttons for small landscape screens. It hides the
 * summary, the secondary button and the portrait button row, and shows a compact layout and a
 * landscape row instead. On attach and on each configuration change, updateUI recomputes the
 * screen flags, swaps visibilities only when the landscape flag changes, and always reapplies the
 * title margins. The cancel and confirm buttons are registered in a SimpleButtonGroupCtrl on
 * attach, and it then receives configuration updates. Every lateinit view must be set before
 * attachment.
 */
package com.coloros.accessibilityassistant.widget

import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.button.SimpleButtonGroupCtrl
import com.garberex.appcompat.button.SingleButtonWrap
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.support.statement.R

open class COUIAutoStartDialog protected constructor() : COUIBottomSheetDialog(null) {
    private lateinit var cancelButton: COUIButton
    private lateinit var confirmButton: COUIButton
    private lateinit var compactButtonLayout: LinearLayout

    private lateinit var landscapeButtonLayout: LinearLayout
    private lateinit var portraitButtonLayout: LinearLayout
    private lateinit var secondaryButton: COUIButton
    private lateinit var summaryText: TextView
    private lateinit var titleText: TextView

    private var isSmallLandscape = false
    private var isSmallPortrait = false
    private var singleButtonWrap: SingleButtonWrap? = null
    private var buttonGroupCtrl: SimpleButtonGroupCtrl? = null

    /**
     * The threshold is 480 dp of smallest width. A 411 dp phone is small in both orientations, and
     * a 720 dp tablet never is.
     */
    private fun isSmallScreen(configuration: Configuration): Boolean {
        return configuration.smallestScreenWidthDp < 480
    }

    private fun refreshParams() {
        (titleText.layoutParams as LinearLayout.LayoutParams).let {
            it.topMargin = context.resources.getDimensionPixelSize(
                R.dimen.coui_component_statement_title_vertical_margin
            )
            it.bottomMargin = context.resources.getDimensionPixelSize(
                R.dimen.coui_component_statement_title_vertical_margin
            )
            titleText.layoutParams = it
        }
    }

    /**
     * The views come in opposing pairs, so exactly one of each pair is visible: portrait against
     * landscape row, and secondary button against compact layout.
     */
    private fun updateBottomButton(isSmallLandscapeMode: Boolean) {
        summaryText.visibility = if (isSmallLandscapeMode) View.GONE else View.VISIBLE
        secondaryButton.visibility = if (isSmallLandscapeMode) View.GONE else View.VISIBLE
        compactButtonLayout.visibility = if (isSmallLandscapeMode) View.VISIBLE else View.GONE
        portraitButtonLayout.visibility = if (isSmallLandscapeMode) View.GONE else View.VISIBLE
        landscapeButtonLayout.visibility = if (isSmallLandscapeMode) View.VISIBLE else View.GONE
    }

    private fun updateUI(configuration: Configuration) {
        val newSmallLandscape = isSmallScreen(configuration) && !COUIPanelMultiWindowUtils.isPortrait(configuration)
        // With the flag starting false, nothing is hidden or shown until the screen first becomes
        // small landscape, so the inflated visibilities must match the normal layout.
        if (isSmallLandscape != newSmallLandscape) {
            isSmallLandscape = newSmallLandscape
            updateBottomButton(isSmallLandscapeMode = isSmallLandscape)
        }
        
        val newSmallPortrait = isSmallScreen(configuration) && COUIPanelMultiWindowUtils.isPortrait(configuration)
        if (isSmallPortrait != newSmallPortrait) {
            isSmallPortrait = newSmallPortrait
        }

        refreshParams()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val currentConfig = context.resources.configuration
        updateUI(currentConfig)
        
        // Each attach replaces the controller. It is null before the first attach, so
        // configuration changes arriving earlier skip it.
        buttonGroupCtrl = SimpleButtonGroupCtrl().apply {
            registerButton(cancelButton, 3)
            registerButton(confirmButton, 3)
        }
    }

    override fun updateLayoutWhileConfigChange(configuration: Configuration) {
        super.updateLayoutWhileConfigChange(configuration)
        updateUI(configuration)
        singleButtonWrap?.onConfigurationChanged(configuration)
        buttonGroupCtrl?.onConfigurationChanged(configuration)
    }
}
