/*
 * Singleton supplier that builds a new FluidSettingPage on the application context rather than on
 * a view or activity context.
 */
package com.coloros.accessibilityassistant.subtitle.view

import com.coloros.accessibilityassistant.AccessibilityApplication

private object FluidSettingPageFactory : () -> FluidSettingPage {
    override fun invoke(): FluidSettingPage = FluidSettingPage(AccessibilityApplication.getAppContext())
}
