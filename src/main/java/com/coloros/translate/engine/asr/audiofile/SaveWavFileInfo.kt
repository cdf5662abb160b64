/*
 * Collects PCM audio in a temporary file and then turns it into a WAV file by writing a 44-byte
 * header followed by the raw samples. Construction picks the directory and creates the target
 * file. If the target file already existed, its audio after the header is copied into the temp
 * file, so new recording continues after the old samples. Callers feed the temp file through
 * tmpStream between openStream and closeStream. pcmToWave then writes the final file and deletes
 * the temp file. Unless setSaveToRecorder(true) was called, it also asks the media scanner to
 * index the result.
 */
package com.coloros.translate.engine.asr.audiofile

import android.media.MediaScannerConnection
import android.net.Uri
import com.coloros.translate.engine.asr.Mp3RecordUtils
import appcontext.AppContextHolder
import app.util2.LogUtils
import com.coloros.translate.engine.asr.audiofile.AudioFileFactory.getAudioDir
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * needSaveFile is set by openStream and cleared by closeStream. The shown code never reads it.
 */
data class SaveWavFileInfo(val filePath: String?, val fileName: String, var needSaveFile: Boolean = false) {
    private var saveToRecorder = false
    private var audioFileTmp: File? = null
    var tmpStream: FileOutputStream? = null
        private set
    var audioFile: File? = null
        private set
    private var pcmConverted = false

    init {
        try {
            // A null or empty filePath falls back to the app's default audio directory.
            val audioDir = (if (!filePath.isNullOrEmpty()) filePath else getAudioDir(AppContextHolder.context))
            var isFileExit: Boolean
            LogUtils.debug("SaveWavFileInfo", "init:")
            var file = File(audioDir)
            if (!file.exists()) {
                file.mkdirs()
            }
            file = File(file.absolutePath, fileName)
            audioFile = file
            isFileExit = file.exists()
            if (!isFileExit) {
                file.createNewFile()
            }
            // The temp name comes from replacing ".wav" in fileName: for example "a.wav" becomes
            // "a_tmp.wav".
            audioFileTmp = Mp3RecordUtils.createFile(audioDir, fileName.replace(".wav", "_tmp.wav"))
            if (isFileExit) {
                LogUtils.info("SaveWavFileInfo", "init file, audio file exit")
                // This copy leaves tmpStream open and positioned after the old samples. A later
                // openStream reuses that stream, so new PCM is appended instead of overwriting.
                transcribeTmpData(audioFile, audioFileTmp)
            }
            if (saveToRecorder) {
                saveToRecorder = false
            }
        } catch (e: Throwable) {
            LogUtils.error("SaveWavFileInfo", "init file error: $e")
        }
    }

    private fun transcribeTmpData(srcFile: File?, desFile: File?) {
        LogUtils.debug("SaveWavFileInfo", "transcribeTmpData")
        if (srcFile == null || desFile == null) {
            LogUtils.warn("SaveWavFileInfo", "transcribeTmpData audioFile or tmpFile is null")
            return
        }
        // Opening without append truncates the temp file, so it holds only what is copied below.
        openStream(false)
        val fileMaxSize = 1024
        val header = ByteArray(44)
        val buffer = ByteArray(fileMaxSize)
        var inStream: FileInputStream? = null
        val desStream = this.tmpStream
        if (desStream == null) {
            LogUtils.warn("SaveWavFileInfo", "transcribeTmpData fileStreamTmp is null")
            return
        }
        try {
            inStream = FileInputStream(srcFile)
            // The first 44 bytes are the old WAV header and are discarded. Only PCM samples go
            // into the temp file, because pcmToWave writes a fresh header. A -1 result means the
            // existing file is empty, and the temp file is left empty.
            val state = inStream.read(header)
            if (state == -1) {
                LogUtils.warn("SaveWavFileInfo", "transcribeTmpData read header error")
                return
            }

            var readLen = inStream.read(buffer)
            while (readLen != -1) {
                desStream.write(buffer, 0, readLen)
                readLen = inStream.read(buffer)
            }
        } catch (e: Throwable) {
            LogUtils.error("SaveWavFileInfo", "transcribeData error = $e")
        } finally {
            inStream?.close()
        }
    }

    private fun writeWaveFileHeader(
        output: FileOutputStream?,
        totalAudioLen: Long,
        totalDataLen: Long,
        longSampleRate: Long,
        channels: Int,
        byteRate: Long
    ) {
        if (output == null) {
            LogUtils.warn("SaveWavFileInfo", "writeWaveFileHeader out is null")
            return
        }
        // Multi-byte fields are little-endian. For example, a sample rate of 16000 (0x3E80) is
        // written as 0x80, 0x3E, 0x00, 0x00. Channel count and block align are written only as
        // their low byte.
        val header = byteArrayOf(
            'R'.code.toByte(), // RIFF
            'I'.code.toByte(),
            'F'.code.toByte(),
            'F'.code.toByte(),
            (totalDataLen and 0xff).toByte(),  // 记录整个文件的字节大小（不包括这8个字节）
            (totalDataLen shr 8 and 0xff).toByte(),
            (totalDataLen shr 16 and 0xff).toByte(),
            (totalDataLen shr 24 and 0xff).toByte(),
            'W'.code.toByte(), // WAVE
            'A'.code.toByte(),
            'V'.code.toByte(),
            'E'.code.toByte(),
            'f'.code.toByte(), // 'fmt '
            'm'.code.toByte(),
            't'.code.toByte(),
            ' '.code.toByte(),
            16, // fmt 块大小为 16(4，int)
            0x00, // 0x00000010
            0x00,
            0x00,
            1, // format 为 PCM 格式 (2，short)
            0x00,
            channels.toByte(), // 多声道 channels (2，short)
            0x00,
            (longSampleRate and 0xff).toByte(),  // 采样率 longSampleRate (4，int)
            (longSampleRate shr 8 and 0xff).toByte(),
            (longSampleRate shr 16 and 0xff).toByte(),
            (longSampleRate shr 24 and 0xff).toByte(),
            (byteRate and 0xff).toByte(),  // 数据传输位速率 (4 ，int) byteRate = longSampleRate * channels * 16 / 8
            (byteRate shr 8 and 0xff).toByte(),
            (byteRate shr 16 and 0xff).toByte(),
            (byteRate shr 24 and 0xff).toByte(),
            (channels * 16 / 8).toByte(), // 用来表示 1 个采样，包括所有声道的字节数(2，short) 即：blocks(channels * 16 / 8)
            0x00,
            0x10, // 采样位深 16
            0x00,
            'd'.code.toByte(), // 标识符 “data”
            'a'.code.toByte(),
            't'.code.toByte(),
            'a'.code.toByte(),
            (totalAudioLen and 0xff).toByte(),  // 纯数据的字节大小 totalAudioLen (4，int)
            (totalAudioLen shr 8 and 0xff).toByte(),
            (totalAudioLen shr 16 and 0xff).toByte(),
            (totalAudioLen shr 24 and 0xff).toByte()
        )
        try {
            val headerLen = header.size
            output.write(header, 0, headerLen)
        } catch (e: Throwable) {
            LogUtils.error("SaveWavFileInfo", "writeWaveFileHeader error = $e")
        }
    }

    fun closeStream() {
        LogUtils.debug("SaveWavFileInfo", "closeStream")
        try {
            // Flush and close are in separate try blocks, so the close is still attempted if the
            // flush throws.
            tmpStream?.flush()
        } catch (e: Throwable) {
            LogUtils.error("SaveWavFileInfo", "closeStream flush error: $e")
        }
        try {
            tmpStream?.close()
        } catch (e: Throwable) {
            LogUtils.error("SaveWavFileInfo", "closeStream close error: $e")
        }
        needSaveFile = false
        // With the stream cleared, the next openStream creates a new FileOutputStream, which
        // starts the temp file over from empty.
        tmpStream = null
    }

    fun openStream(needSaveFile: Boolean = true) {
        try {
            LogUtils.debug("SaveWavFileInfo", "openStream $tmpStream")
            this.needSaveFile = needSaveFile
            // An existing stream is kept, for example the one left open by transcribeTmpData, so
            // repeated calls do not reset the write position.
            if (tmpStream == null) {
                tmpStream = FileOutputStream(audioFileTmp)
            }
        } catch (e: Throwable) {
            LogUtils.error("SaveWavFileInfo", "openStream error: $e")
        }
    }

    /**
     * The files and the pcmConverted guard come from fileInfo. The header writer and the
     * saveToRecorder flag come from this instance.
     */
    fun pcmToWave(fileInfo: SaveWavFileInfo, sampleRate: Int, channelCount: Int, bufferSize: Int) {
        val inPutFile = fileInfo.audioFileTmp
        val desAudioFile = fileInfo.audioFile
        if (inPutFile == null) {
            LogUtils.warn("SaveWavFileInfo", "pcmToWave audioFileTmp is null")
            return
        }
        if (desAudioFile == null) {
            LogUtils.warn("SaveWavFileInfo", "pcmToWave audioFile is null")
            return
        }
        if (fileInfo.pcmConverted) {
            LogUtils.warn("SaveWavFileInfo", "pcmToWave audioFile is saved")
            return
        }
        // The flag is set before converting and cleared again if the conversion fails.
        fileInfo.pcmConverted = true
        LogUtils.debug("SaveWavFileInfo", "pcmToWave start size:${inPutFile.length()}")
        val bitsPerSample = 16
        // For 16000 Hz mono this gives 16000 * 16 * 1 / 8 = 32000 bytes per second.
        val byteRate = sampleRate * bitsPerSample * channelCount / 8
        val outFile = desAudioFile
        try {
            FileInputStream(inPutFile).use { input ->
                FileOutputStream(outFile, false).use { output ->
                    val totalAudioLen: Long = input.channel.size()
                    // The RIFF size excludes the first 8 bytes of the 44-byte header. For example,
                    // 32000 bytes of PCM gives 32000 + 36 = 32036.
                    val totalDataLen: Long = totalAudioLen + 44 - 8
                    val longSampleRate = sampleRate.toLong()
                    val byteRateLong = byteRate.toLong()
                    writeWaveFileHeader(
                        output,
                        totalAudioLen,
                        totalDataLen,
                        longSampleRate,
                        channelCount,
                        byteRateLong
                    )

                    // Reading the channel size does not move the stream, so the copy starts at the
                    // first PCM byte, right after the header already written.
                    input.copyTo(output, bufferSize)
                }
            }
        } catch (e: Throwable) {
            LogUtils.error("SaveWavFileInfo", "pcmToWave error = $e")
            fileInfo.pcmConverted = false
            return
        }
        // The temp file is deleted only after a successful conversion.
        if (!inPutFile.delete()) {
            LogUtils.error("SaveWavFileInfo", "pcmToWave Could not delete original file")
        }
        LogUtils.debug("SaveWavFileInfo", "pcmToWave end")
        // When the file is meant for the recorder, no media scan is requested.
        if (!saveToRecorder) {
            MediaScannerConnection.scanFile(
                AppContextHolder.context, arrayOf(desAudioFile.absolutePath), null
            ) { path, uri ->
                onScanCompleted(path, uri)
            }
        }
    }

    /**
     * Only read in pcmToWave, so it has to be set before conversion to change whether a media scan
     * is requested.
     */
    fun setSaveToRecorder(flag: Boolean) {
        LogUtils.info("SaveWavFileInfo", "setIsSaveToRecorder is $flag")
        saveToRecorder = flag
    }

    /**
     * Called by the media scanner once the scan finishes. It only logs, and the path and uri are
     * not used.
     */
    private fun onScanCompleted(path: String?, uri: Uri?) {
        LogUtils.debug("SaveWavFileInfo", "scanFileAsync() success")
    }
}
