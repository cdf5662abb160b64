package com.oplus.utrace.hlog

import android.net.Uri
import android.os.Bundle
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 22: the log collector answers a call through its authority and reports logging off. */
@RunWith(RobolectricTestRunner::class)
class HLogFilesCollectorTest {

    @Test
    fun callThroughAuthorityReturnsNoBundleAndLoggingIsOff() {
        Robolectric.setupContentProvider(HLogFilesCollector::class.java, AUTHORITY)
        val resolver = RuntimeEnvironment.getApplication().contentResolver

        val reply = resolver.call(Uri.parse("content://$AUTHORITY"), "collect", null, Bundle())

        assertNull(reply)
        assertFalse(HLogFilesCollector.isLogEnabled())
    }

    private companion object {
        const val AUTHORITY = "com.coloros.accessibilityassistant.hlog.collector"
    }
}
