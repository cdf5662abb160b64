package com.oplus.utrace.hlog

import android.os.Bundle
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The log collector answers a call through its authority and reports logging off. */
@RunWith(RobolectricTestRunner::class)
class HLogFilesCollectorTest {

    @Test
    fun callThroughAuthorityReturnsNoBundleAndLoggingIsOff() {
        Robolectric.setupContentProvider(HLogFilesCollector::class.java, AUTHORITY)
        val resolver = RuntimeEnvironment.getApplication().contentResolver

        // a client call goes through the provider's binder, which hands the authority on to the app's call
        val reply = resolver.acquireContentProviderClient(AUTHORITY)!!.use { it.call(AUTHORITY, "collect", null, Bundle()) }

        assertNull(reply)
        assertTrue(ShadowLog.getLogsForTag("HLogFilesCollector").any { "method=collect" in it.msg && "authority=$AUTHORITY" in it.msg })
        assertFalse(HLogFilesCollector.isLogEnabled())
    }

    private companion object {
        const val AUTHORITY = "com.coloros.accessibilityassistant.hlog.collector"
    }
}
