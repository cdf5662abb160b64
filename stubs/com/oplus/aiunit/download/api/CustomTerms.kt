package com.oplus.aiunit.download.api

/**
 * Stand-in for the AI Unit download manager's texts of the download dialog.
 */
class CustomTerms {
    var title: String? = null
    var description: String? = null
}
