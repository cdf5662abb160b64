/*
 * Checks that copy gives a SubtitleItem its own rows: changing the copy's text and rebuilding its
 * rows leaves the original's single row unchanged.
 */
package com.coloros.accessibilityassistant.repository

import org.junit.Assert.assertEquals
import org.junit.Test

/** A segment's copy, as the picture cache hands out. */
class SubtitleItemTest {

    @Test
    fun rowsOfACopyAndItsOriginalStaySeparate() {
        val item = SubtitleItem(emptyList()).apply { text = "hello"; updateRows() }
        val copy = item.copy()

        copy.text = "world"
        copy.updateRows()

        assertEquals("hello", item.rows.single().content)
        assertEquals("world", copy.rows.single().content)
    }
}
