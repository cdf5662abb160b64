package com.coloros.accessibilityassistant.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The time labels of history and subtitle lines. */
class TimeUtilsTest {

    @Test
    fun aNullContextGivesAnEmptyLabelForALineFromTheLastMinute() {
        assertEquals("", TimeUtils.formatRelativeTime(null, System.currentTimeMillis() - 1000))
    }
}
