package com.coloros.accessibilityassistant.subtitle

/**
 * Whether the summary page is on screen; while it is, the subtitle bar's save-to-note goes to
 * that page instead of the fluid summary.
 */
class SummaryPageManager private constructor() {

    @Volatile
    private var pageShowing = false

    fun setPageShowing(showing: Boolean) {
        pageShowing = showing
    }

    fun isPageShowing(): Boolean = pageShowing

    companion object {
        @get:JvmName("instanceValue")
        private val instance: SummaryPageManager by lazy { SummaryPageManager() }

        @JvmStatic
        fun getInstance(): SummaryPageManager = instance
    }
}
