/*
 * Holds the mutable state of one translation entry: header and side flags, its text, update and
 * last-item markers, the last content id (-1 by default), and reading and pinned flags.
 */
package com.coloros.accessibilityassistant.floatpanel.widget

open class TranslationSession(
    var header: Boolean = false,
    var left: Boolean = true,
    var text: String = "",
    var updatingContent: Boolean = false,
    var lastItem: Boolean = false,
    var lastContentId: Int = -1,
    var needReading: Boolean = false,
    var pinned: Boolean = false
) {
    override fun toString(): String {
        return "TranslationSession(mIsHeader=$header, mIsLeft=$left, mText='$text', mIsUpdatingContent=$updatingContent, mIsLastItem=$lastItem, mLastContentId=$lastContentId, mIsNeedReading=$needReading)"
    }
}
