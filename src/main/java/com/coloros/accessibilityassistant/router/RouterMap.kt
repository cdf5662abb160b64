/*
 * Keeps one implementation class name per module key in a process-wide map. Each register call
 * stores clazz.name under its fixed key, and the matching getter reads it back. A getter returns
 * null until its register call has run. A second register call for the same key replaces the
 * earlier name. The map is a plain mutable map with no locking.
 */
package com.coloros.accessibilityassistant.router

/**
 * 模块映射表。
 */
object RouterMap {

    // 模块名称
    private const val MODULE_SETTINGS_IMPL = "/settings/"
    private const val MODULE_FLUID_IMPL = "/fluid/"
    private const val MODULE_KIT_RUNTIME_IMPL = "/aikit/kit-runtime/"
    private const val MODULE_SUMMARY_IMPL = "/summary/"
    private const val MODULE_SUBTITLE_IMPL = "/subtitle/"
    private const val MODULE_SPEECH_IMPL = "/speech/"

    /**
     * Keyed by the module path constants above; the values are Class.name strings, not Class
     * objects.
     */
    private val map = mutableMapOf<String, String>()

    fun registerSummary(clazz: Class<*>) {
        map[MODULE_SUMMARY_IMPL] = clazz.name
    }

    fun getSummaryImplClassName(): String? {
        return map[MODULE_SUMMARY_IMPL]
    }

    fun registerSettings(clazz: Class<*>) {
        map[MODULE_SETTINGS_IMPL] = clazz.name
    }

    fun getSettingsImplClassName(): String? {
        return map[MODULE_SETTINGS_IMPL]
    }

    fun registerFluid(clazz: Class<*>) {
        map[MODULE_FLUID_IMPL] = clazz.name
    }

    fun getFluidImplClassName(): String? {
        return map[MODULE_FLUID_IMPL]
    }

    fun registerKitRuntime(clazz: Class<*>) {
        map[MODULE_KIT_RUNTIME_IMPL] = clazz.name
    }

    fun getKitRuntimeImplClassName(): String? {
        return map[MODULE_KIT_RUNTIME_IMPL]
    }

    fun registerSubtitle(clazz: Class<*>) {
        map[MODULE_SUBTITLE_IMPL] = clazz.name
    }

    fun getSubtitleImplClassName(): String? {
        return map[MODULE_SUBTITLE_IMPL]
    }

    fun registerSpeech(clazz: Class<*>) {
        map[MODULE_SPEECH_IMPL] = clazz.name
    }

    fun getSpeechImplClassName(): String? {
        return map[MODULE_SPEECH_IMPL]
    }

}
