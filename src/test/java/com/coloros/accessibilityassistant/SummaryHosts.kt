package com.coloros.accessibilityassistant

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.media.AudioRecord
import com.oplus.note.service.summarynote.NotesApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/** Notes installed as the OS finds it: its package, its summary-note service and its text-note provider, with no notes. */
internal fun installNotes(app: Application) {
    NotesApp.clear()
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = NotesApp.PACKAGE
        applicationInfo = ApplicationInfo().apply { packageName = NotesApp.PACKAGE }
    })
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        Intent(NotesApp.SERVICE_ACTION).setPackage(NotesApp.PACKAGE),
        ComponentName(NotesApp.PACKAGE, "${NotesApp.PACKAGE}.SummaryNoteService"), NotesApp.binder
    )
    Robolectric.buildContentProvider(NotesApp.Provider::class.java)
        .create(ProviderInfo().apply { authority = NotesApp.AUTHORITY })
}

/** The recorders that read the call's audio, as the audio driver knows them. */
private val recorders = CopyOnWriteArrayList<AudioRecord>()

/** A call's audio: [words] said on the first [reads] reads, then silence; returns the count of reads since. */
internal fun speakOnTheCall(words: String, reads: Int = 1): AtomicInteger {
    val silentReads = AtomicInteger(-reads)
    val mono = words.toByteArray()
    // a stereo call recording interleaves 16-bit samples of the two sides: here the words, then a quiet side
    val stereo = ByteArray(mono.size * 2 + 2) { ' '.code.toByte() }.also {
        for (i in mono.indices) it[i / 2 * 4 + i % 2] = mono[i]
    }
    ShadowAudioRecord.setSourceProvider { recorder ->
        callSource(if (recorder.channelCount == 2) stereo else mono, silentReads).also { recorders.addIfAbsent(recorder) }
    }
    recorders.clear()
    return silentReads
}

private fun callSource(speech: ByteArray, silentReads: AtomicInteger) =
    object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(10)
            if (silentReads.getAndIncrement() >= 0) {
                audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
            } else {
                audioData.fill(' '.code.toByte(), offsetInBytes, offsetInBytes + sizeInBytes)
                System.arraycopy(speech, 0, audioData, offsetInBytes, minOf(sizeInBytes, speech.size))
            }
            return sizeInBytes
        }
    }

/**
 * The audio driver's period: each recording recorder's position listener hears a new position, as
 * on a device (Robolectric's recorders never tell their listeners).
 */
internal fun tickRecorders() {
    val post = AudioRecord::class.java.getDeclaredMethod(
        "postEventFromNative", Any::class.java, Int::class.java, Int::class.java, Int::class.java, Any::class.java
    ).apply { isAccessible = true }
    recorders.removeIf { it.state == AudioRecord.STATE_UNINITIALIZED }
    recorders.filter { it.recordingState == AudioRecord.RECORDSTATE_RECORDING }
        .forEach { post.invoke(null, WeakReference(it), NEW_POSITION, 0, 0, null) }
}

private const val NEW_POSITION = 3

/** Two lines of a call, long enough for a summary. */
internal const val CALL_SPEECH = "Alice: Let us meet on Monday at ten to plan the product launch and the launch budget. " +
    "Bob: Fine, I will bring the launch budget, the list of venues and the guest list for the launch."
