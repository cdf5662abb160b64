package com.coloros.translate.engine.asr

import android.net.Uri
import androidx.core.content.FileProvider
import com.coloros.accessibilityassistant.utils.NoteUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Files shared through the plain FileProvider `com.coloros.accessibilityassistant.fileprovider`. */
@RunWith(RobolectricTestRunner::class)
class Mp3RecordUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun forgetEarlierTestsFileRoots() {
        // FileProvider keeps each authority's roots in a static cache, while each test has its own data dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun recordingIsReadUnderTheUriTheSummaryHandsToNotes() {
        // The audio file is named from the call id, and content is written so the read below has
        // something to compare.
        val audio = Mp3RecordUtils.getAudioFile(context, "call1", 0).apply { writeText("mp3") }

        // Sharing with the notes package must report success.
        assertTrue(Mp3RecordUtils.shareFileByUri(context, audio, "com.coloros.note", "test", 0))
        // the uri that AsrWorkManager puts in the note's create parameters
        val uri = Uri.parse("content://com.coloros.accessibilityassistant.fileprovider/files/call1.mp3")
        // Reading this fixed uri back as the same file shows the recording lies under the provider
        // root named files, as call1.mp3.
        assertEquals("mp3", context.contentResolver.openInputStream(uri)!!.bufferedReader().readText())
    }

    @Test
    fun summaryTextGetsAUriAndAFileOutsideTheAppGetsNone() {
        val text = File(context.filesDir, "summary/call1_.txt").apply { parentFile!!.mkdirs(); writeText("asr") }

        val uri = NoteUtils.getFileUri(text.absolutePath)!!
        assertEquals("asr", context.contentResolver.openInputStream(uri)!!.bufferedReader().readText())
        // A path outside the provider's roots yields null rather than a uri.
        assertNull(NoteUtils.getFileUri("/proc/version"))
    }
}
