/*
 * Passes the languages chosen on the fluid setting page to the view's language label and logs the
 * first one. A null array is ignored.
 */
package com.coloros.accessibilityassistant.subtitle.view

import com.coloros.accessibilityassistant.utils.AppLog

private class TargetChangeListener(private val view: SubTitleFluidView) : FluidSettingPage.LanguageSelectListener {
    override fun onLanguagesSelected(languages: Array<String>?) {
        AppLog.debug("SubTitleFluidView", "onTargetChange, target = " + languages?.get(0))
        languages?.let { view.setLanguageSettingText(it) }
    }
}
