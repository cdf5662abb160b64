package com.coloros.accessibilityassistant.aikit.framework.render.utils

import androidx.core.content.FileProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A file the kit exports is shared through its provider's authority and read back. */
@RunWith(RobolectricTestRunner::class)
class AIWriterFileProviderTest {

    @Before
    fun forgetEarlierTestsFileRoots() {
        // FileProvider keeps each authority's roots in a static cache, while each test has its own data dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun sharesCacheFileUnderItsAuthority() {
        Robolectric.setupContentProvider(AIWriterFileProvider::class.java)
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "summary.pdf").apply { writeText("summary") }

        val uri = FileProvider.getUriForFile(context, AIWriterFileProvider.getAuthority(), file)

        assertEquals(AIWriterFileProvider.getAuthority(), uri.authority)
        assertEquals("summary", context.contentResolver.openInputStream(uri)!!.bufferedReader().readText())
    }
}
