/*
 * A bottom-sheet statement dialog that switches its bottom area between a full layout and a
 * compact button row, based on screen size and orientation. updateUI runs once when the dialog is
 * attached and again on each configuration change. It classifies the screen and reapplies the
 * title margins. On attach the cancel and confirm buttons are also grouped in a
 * SimpleButtonGroupCtrl, which is then passed later configuration changes. The lateinit views must
 * be assigned before attachment, because every step reads them.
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

open class BasicStatementProtocolDialog protected constructor() : COUIBottomSheetDialog(null) {
    private lateinit var cancelButton: COUIButton
    private lateinit var confirmButton: COUIButton
    private lateinit var compactButtonLayout: LinearLayout
    private lateinit var secondaryButton: COUIButton
    private lateinit var summaryText: TextView
    private lateinit var titleText: TextView

    private var isSmallLandscape = false
    private var isSmallPortrait = false
    private var singleButtonWrap: SingleButtonWrap? = null
    private var buttonGroupCtrl: SimpleButtonGroupCtrl? = null

    /**
     * Only the smallest width counts, so orientation has no effect: 411 dp is small and 600 dp is
     * not.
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

    private fun updateBottomButton(isSmallLandscapeMode: Boolean) {
        summaryText.visibility = if (isSmallLandscapeMode) View.GONE else View.VISIBLE
        secondaryButton.visibility = if (isSmallLandscapeMode) View.GONE else View.VISIBLE
        compactButtonLayout.visibility = if (isSmallLandscapeMode) View.VISIBLE else View.GONE
    }

    private fun updateUI(configuration: Configuration) {
        val newSmallLandscape = isSmallScreen(configuration) && !COUIPanelMultiWindowUtils.isPortrait(configuration)
        // Visibilities change only when the flag flips. Because the flag starts false, a first
        // layout that is not small landscape keeps the visibilities set at inflation.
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
        
        // A new controller is built on each attach. Until the first attach it stays null, and the
        // configuration call in updateLayoutWhileConfigChange is skipped.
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
