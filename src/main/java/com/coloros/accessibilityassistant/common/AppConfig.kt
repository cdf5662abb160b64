package com.coloros.accessibilityassistant.common

/** Fixed names the app hands to the engines. */
object AppConfig {

    /** The package that the record summary's audio is shared with: the AI unit reads it. */
    const val shareAudioPackageName = "com.oplus.aiunit"
}
