package com.coloros.translate.engine.asr.audiofile

import android.content.Context
import java.io.File

/**
 * Picks the file writer for an audio type and names the engines' audio folders: the kept
 * recordings under files/audios, the temporary ones under cache/audio_tmp.
 */
object AudioFileFactory {
    private const val TYPE_WAV = "wav"

    /** "call1" and "aac" give "call1.aac". */
    @JvmStatic
    fun appendPostfix(name: String?, audioType: String): String = "$name.$audioType"

    /** A WAV writer for "wav", else the AAC writer (one file per channel). */
    @JvmStatic
    fun createAacOrWavFile(audioType: String): AudioFileSaver? =
        if (audioType == TYPE_WAV) AudioFileWavHelper(audioType) else createRawFile(audioType)

    /** The AAC writer for temporary files: the first frame to the first file, the second to the second. */
    @JvmStatic
    fun createRawFile(audioType: String): AudioFileSaver? = TempAudioFileAacHelper(audioType)

    @JvmStatic
    fun getAudioDir(context: Context): String = dir(context.filesDir, "audios")

    @JvmStatic
    fun getTempDir(context: Context): String = dir(context.cacheDir, "audio_tmp")

    private fun dir(parent: File, name: String): String {
        val dir = File(parent, name)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }
}
