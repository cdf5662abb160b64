package com.coloros.accessibilityassistant

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.media.AudioRecord
import android.os.Bundle
import com.coloros.translate.engine.service.TranslateService
import com.oplus.note.service.summarynote.NotesApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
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
    // and the notes provider that takes the subtitles' picture-text notes
    val notesProvider = ProviderInfo().apply {
        packageName = NotesApp.PACKAGE
        name = "com.nearme.note.db.NotesProvider"
        authority = "com.nearme.note"
        metaData = Bundle().apply { putBoolean("com.oplus.note.db.insert_pic_text_note", true) }
    }
    shadowOf(app.packageManager).addOrUpdateProvider(notesProvider)
    Robolectric.buildContentProvider(NotesApp.Provider::class.java).create(notesProvider)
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

/** The OS binds the app's own translate service, and the microphone hears [speech] as [Sound] plays it. */
internal fun hear(app: Application, speech: String): Sound {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, "android.permission.MODIFY_AUDIO_ROUTING")
    val bind = Intent("coloros.intent.action.INNER_TRANSLATE_SERVICE").setPackage(app.packageName)
    val translate = Robolectric.buildService(TranslateService::class.java, bind).create().get()
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        bind, ComponentName(app, TranslateService::class.java), translate.onBind(bind)
    )
    return Sound(speech).also { it.play() }
}

/**
 * What the microphone hears: [speech] on every tenth read while [repeating]; a line said [once] is read once,
 * by recordings made before it is said. Each recording has its own place in the sound, so a recording an
 * earlier test left running takes nothing from it.
 */
internal class Sound(private val speech: String) {
    @Volatile
    var repeating = true
    val once = CopyOnWriteArrayList<String>()

    fun play() {
        val hearings = ConcurrentHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>()
        ShadowAudioRecord.setSourceProvider { record -> hearings.getOrPut(record) { hearing() } }
    }

    private fun hearing() = object : ShadowAudioRecord.AudioRecordSource {
        var reads = 0
        var next = once.size
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(20)
            val said = if (reads++ % 10 == 3 && repeating) speech else once.getOrNull(next)?.also { next++ }
            if (said != null) {
                return said.toByteArray().also { it.copyInto(audioData, offsetInBytes) }.size
            }
            audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
            return sizeInBytes
        }
    }
}
