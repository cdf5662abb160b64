package com.coloros.accessibilityassistant.floatpanel.settings

/**
 * 平板设置界面
 */
class TabletSettingsActivity : SettingsActivity()
