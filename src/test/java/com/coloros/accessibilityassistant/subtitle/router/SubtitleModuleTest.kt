/*
 * Tests the UI interface that SubtitleImplRouter exposes to other modules, through its
 * ExitListener.isAgreed answer. The answer is checked against the statement flag that
 * SubtitlePrefDb stores.
 */
package com.coloros.accessibilityassistant.subtitle.router

import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import subtitle.ExitListener
import subtitle.SubtitleImplRouter

/** The subtitle module tells its callers whether the user agreed to the statement. */
@RunWith(RobolectricTestRunner::class)
class SubtitleModuleTest {

    /**
     * Fetched again on each use rather than cached, so every call goes through the router's
     * current instance.
     */
    private val ui get() = SubtitleImplRouter.instance.getUiInterface() as ExitListener

    @Test
    fun isAgreedFollowsTheStoredStatement() {
        val app = RuntimeEnvironment.getApplication()
        // Storing true makes isAgreed return false, and storing false makes it return true, so
        // isAgreed reports the opposite of the stored flag.
        SubtitlePrefDb.setSubtitleStatementAgreed(true, true)
        assertFalse(ui.isAgreed(app))

        SubtitlePrefDb.setSubtitleStatementAgreed(false, true)
        assertTrue(ui.isAgreed(app))
    }
}
