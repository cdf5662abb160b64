package com.coloros.translate.engine.asr.audiofile

import appcontext.AppContextHolder
import app.util2.LogUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * One file an audio writer saves into: dirName (the audio folder when null or empty) and fileName.
 * open creates it and appends to what it holds; stop closes it.
 */
class AudioSaveFile(private val dirName: String?, private val fileName: String) {
    private val file: File = File(if (dirName.isNullOrEmpty()) AudioFileFactory.getAudioDir(AppContextHolder.context) else dirName, fileName)
    private var stream: OutputStream? = null

    fun dirName(): String? = dirName

    fun fileName(): String = fileName

    fun file(): File = file

    fun stream(): OutputStream? = stream

    fun isOpen(): Boolean = stream != null

    @Synchronized
    fun open() {
        if (stream != null) {
            return
        }
        runCatching {
            file.parentFile?.mkdirs()
            stream = BufferedOutputStream(FileOutputStream(file, true))
        }.onFailure {
            LogUtils.error(TAG, "open $fileName error: $it")
        }
    }

    @Synchronized
    fun stop() {
        runCatching { stream?.close() }.onFailure { LogUtils.warn(TAG, "stop $fileName error: $it") }
        stream = null
    }

    companion object {
        private const val TAG = "AudioSaveFile"
    }
}
