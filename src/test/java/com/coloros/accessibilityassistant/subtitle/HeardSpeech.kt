package com.coloros.accessibilityassistant.subtitle

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coloros.translate.engine.service.TranslateService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/** The OS binds the app's translate service; the sound heard is the [speech], then silence, over and over. */
internal fun hear(app: Application, speech: String) {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, "android.permission.MODIFY_AUDIO_ROUTING")
    val bind = Intent("coloros.intent.action.INNER_TRANSLATE_SERVICE").setPackage(app.packageName)
    val translate = Robolectric.buildService(TranslateService::class.java, bind).create().get()
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        bind, ComponentName(app, TranslateService::class.java), translate.onBind(bind)
    )
    var reads = 0
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(20)
            if (reads++ % 10 == 3) {
                return speech.toByteArray().also { it.copyInto(audioData, offsetInBytes) }.size
            }
            audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
            return sizeInBytes
        }
    })
}

/** The texts on screen under [view]. */
internal fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
