/*
 * Encodes raw audio chunks to MP3 and appends the encoded bytes to a file. init must run first: it
 * builds an Mp3Encoder from the recorder's sample rate, channel count and bit rate, then opens a
 * buffered append stream on the file. encode hands each chunk to the encoder, and the encoder's
 * callback writes the output to that stream. release frees the encoder and closes the stream.
 * Failures while opening or writing are logged and reported as AUDIO_FILE_ERROR instead of being
 * thrown.
 */
package com.coloros.translate.engine.asr.audiofile

import com.coloros.translate.engine.asr.Mp3Encoder
import app.obralix.ObraLix
import app.audio.AudioRecorderBase
import appcontext.AppContextHolder
import app.util2.AsrErrorCode
import app.util2.LogUtils
import app.util2.FileUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

class AudioFileMp3SimpleHelper {
    private var outputStream: BufferedOutputStream? = null
    private var encoder: Mp3Encoder? = null
    var file: File? = null
        private set

    val filePath: String
        get() = FileUtils.getFileSizeStr(file)

    fun encode(chunk: ByteArray) {
        // If init was never called or the stream failed to open, the encoder is null and the chunk
        // is dropped. Each encoded block is written with its given size, so only the first size
        // bytes of encodedData are used.
        encoder?.encode(chunk) { encodedData: ByteArray, size: Int ->
            runCatching {
                outputStream?.write(encodedData, 0, size)
            }.onFailure {
                LogUtils.warn("AudioFileMp3SimpleHelper", "encode error: $it")
                ObraLix.trackAsrError(
                    AppContextHolder.context,
                    0,
                    null,
                    AsrErrorCode.AUDIO_FILE_ERROR.code,
                    "mp3 stream encode error $it"
                )
            }
        }
    }

    fun init(recorder: AudioRecorderBase?, file: File) {
        LogUtils.info("AudioFileMp3SimpleHelper", "init")
        // With no recorder there is nothing to take the audio format from. The method returns
        // before setting file, so earlier state is left as it was.
        if (recorder == null) {
            LogUtils.debug("AudioFileMp3SimpleHelper", "init failed, recorder is null, return")
            return
        }
        this.file = file

        encoder = Mp3Encoder()
        encoder?.init(recorder.sampleRate, recorder.channelCount, recorder.bitRate)
        runCatching {
            // Append mode keeps any bytes already in the file, so new MP3 frames are added after
            // them.
            outputStream = BufferedOutputStream(FileOutputStream(file, true))
        }.onFailure {
            LogUtils.warn("AudioFileMp3SimpleHelper", "encode error: $it")
            // The encoder is dropped here so that later encode calls do nothing instead of
            // encoding into a missing stream.
            encoder?.release()
            encoder = null
            ObraLix.trackAsrError(
                AppContextHolder.context,
                0,
                null,
                AsrErrorCode.AUDIO_FILE_ERROR.code,
                "mp3 stream open error $it"
            )
        }
    }

    fun release() {
        encoder?.release()
        runCatching {
            outputStream?.close()
            // file is cleared only when close succeeds, so after a close error it still points at
            // the file.
            file = null
        }.onFailure {
            LogUtils.warn("AudioFileMp3SimpleHelper", "release close stream error: $it")
        }
    }
}
