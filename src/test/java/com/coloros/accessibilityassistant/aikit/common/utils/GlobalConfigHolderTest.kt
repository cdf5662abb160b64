/*
 * Checks that remove clears a key that was put twice, once with the last argument false and once
 * with it true, so that get then returns null for it.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlobalConfigHolderTest {

    @Test
    fun removeDropsAKeyHeldBothWeaklyAndStrongly() {
        val weakValue = "weak"
        GlobalConfigHolder.put("imageUrl", weakValue, false)
        GlobalConfigHolder.put("imageUrl", "strong", true)

        GlobalConfigHolder.remove("imageUrl")

        assertNull(GlobalConfigHolder.get("imageUrl"))
    }
}
