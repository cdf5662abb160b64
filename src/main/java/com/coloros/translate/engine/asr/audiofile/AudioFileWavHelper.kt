/*
 * Records PCM audio into one or more temporary files at once and turns each into a WAV file when
 * it is stopped. getTempFile registers a file and opens its stream. write appends each incoming
 * buffer to every registered file that wants saving. init or finish closes a file and converts it
 * using the sample rate, channel count and buffer size stored by configure, so configure should
 * run before any conversion.
 */
package com.coloros.translate.engine.asr.audiofile

import android.os.Bundle
import app.util2.FileUtils
import app.util2.LogUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class AudioFileWavHelper(private val audioType: String) : AudioFileSaver {

    companion object {
        private const val TAG = "AudioFileWavHelper"
    }

    /**
     * Copy-on-write list, so write and finish loop over a snapshot, and a file added or removed
     * during the loop cannot break it.
     */
    private val audioFiles = CopyOnWriteArrayList<SaveWavFileInfo>()

    private var bufferSize: Int = 0
    private var sampleRate: Int = 0
    private var channelCount: Int = 0
    private var notSaveToRecord = false

    /**
     * With both keys null the first registered file is returned. Otherwise both keys must match
     * exactly, so a null key only matches entries whose own field is null.
     */
    private fun findAudioFile(filePath: String?, fileName: String?): SaveWavFileInfo? {
        return if (filePath == null && fileName == null) {
            audioFiles.firstOrNull()
        } else {
            audioFiles.find { it.filePath == filePath && it.fileName == fileName }
        }
    }

    override fun init(filePath: String?, fileName: String?, autoTranslate: Boolean) {
        LogUtils.debug(TAG, "stopAudioFile fileName = " + fileName)
        // Matches both keys directly rather than through findAudioFile, so two null keys do not
        // fall back to the first file.
        val find = audioFiles.find { it.filePath == filePath && it.fileName == fileName }
        find?.let {
            it.closeStream()
            it.setSaveToRecorder(notSaveToRecord)
            it.pcmToWave(it, sampleRate, channelCount, bufferSize)
            // Without autoTranslate the converted entry stays in the list, and finish later closes
            // and converts it again.
            if (autoTranslate) {
                audioFiles.remove(it)
            }
        }
    }

    override fun configure(bundle: Bundle?) {
        // A null bundle gives the defaults 1024, 16000 and 1. A bundle that lacks a key gives 0
        // rather than the default.
        bufferSize = bundle?.getInt("param_buffer_size", 0) ?: 1024
        sampleRate = bundle?.getInt("param_sample_rate", 0) ?: 16000
        channelCount = bundle?.getInt("param_channel_count", 0) ?: 1


        LogUtils.debug(TAG, "initParams, bufferSize = $bufferSize, sampleRate = $sampleRate, channel = $channelCount")
    }

    override fun getRecordFile(filePath: String?, fileName: String?): File? {
        return findAudioFile(filePath, fileName)?.audioFile
    }


    override fun getTempFile(filePath: String?, fileName: String?): File? {
        if (fileName.isNullOrEmpty()) {
            LogUtils.warn( TAG,"addSaveFile but null")
            return null
        }
        try {
            LogUtils.debug(TAG, "addSaveFile fileName:$fileName")

            // An entry with the same path and name is reused, so repeated registration calls
            // openStream on one entry instead of adding a duplicate. A new entry is added before
            // its stream opens, so it stays listed even if opening throws.
            val fileInfo = audioFiles.find {
                it.filePath == filePath && it.fileName == fileName
            } ?: SaveWavFileInfo(filePath, fileName).also {
                audioFiles.add(it)
            }
            fileInfo.openStream()
            return fileInfo.audioFile
        } catch (e: Throwable) {
            LogUtils.error(TAG, "init file error: $e")
        }
        return null
    }

    override fun destroy() {
        finish()
    }

    override fun finish() {
        LogUtils.debug(TAG, "stopAudioFiles   audioFile:$audioFiles")
        audioFiles.forEach { saveWavFileInfo ->
            try {
                saveWavFileInfo.closeStream()
                saveWavFileInfo.setSaveToRecorder(notSaveToRecord)
                saveWavFileInfo.pcmToWave(saveWavFileInfo, sampleRate, channelCount, bufferSize)
            } catch (e: Throwable) {
                // a failure on one file is logged and the remaining files are still finished
                LogUtils.error(TAG, "stopAudioFiles error: $e")
            }
        }
        // Cleared only after every file has been processed, so getRecordFile and getPath then
        // return null for all of them.
        audioFiles.clear()
    }

    override fun write(byteArray: ByteArray?, data1: ByteArray?) {
        // A non-null second buffer makes the whole call a no-op, so only single-buffer input is
        // saved.
        if (data1 != null) {
            LogUtils.warn( TAG, "saveAudioFile, but data1 is not null")
            return
        }

        if (byteArray == null) {
            LogUtils.warn( TAG, "saveAudioFile, but data is null")
            return
        }

        if (audioFiles.isEmpty()) {
            LogUtils.warn( TAG,"saveAudioFile, audioFiles is empty")
            return
        }

        try {
            // The same buffer goes to every file marked needSaveFile that has an open stream. An
            // exception on one file skips the files after it for this buffer.
            for (audioFile in audioFiles) {
                if (audioFile.needSaveFile) {
                    audioFile.tmpStream?.write(byteArray, 0, byteArray.size)
                }
            }
        } catch (e: Throwable) {
            LogUtils.error(TAG, "saveAudioFile error: $e")
        }
    }

    override fun getPath(filePath: String?, fileName: String?): String? {
        return FileUtils.getFileSizeStr(findAudioFile(filePath, fileName)?.audioFile)
    }

    override fun setNotSaveToRecord() {
        LogUtils.debug(TAG, "setNotSaveToRecord")
        // No method resets this flag, so it applies to every file that init or finish converts
        // afterwards.
        notSaveToRecord = true
    }

}
