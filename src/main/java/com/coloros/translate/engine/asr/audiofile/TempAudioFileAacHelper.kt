/*
 * Encodes two separate streams of PCM audio to AAC with two MediaCodec encoders and appends each
 * encoded frame, with a 7-byte ADTS header in front of it, to a registered output file.
 * getTempFile registers and opens an AudioSaveFile. write sends the first frame through encoder to
 * the first registered file and the second frame through secondEncoder to the second file, so the
 * order in which files are registered decides where each stream lands. configure must run before
 * write, because until the encoders exist the encode methods do nothing. finish stops and forgets
 * all files, and destroy also stops and releases both codecs.
 */
package com.coloros.translate.engine.asr.audiofile

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Bundle
import app.obralix.ObraLix
import appcontext.AppContextHolder
import app.util2.AsrErrorCode
import app.util2.FileUtils
import app.util2.LogUtils
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

class TempAudioFileAacHelper(private val audioType: String) : AudioFileSaver {

  /**
   * Insertion order matters: index 0 receives the first encoder's output and index 1 the second's.
   * A copy-on-write list lets write iterate while other calls add or remove entries.
   */
  private val savedFiles = CopyOnWriteArrayList<AudioSaveFile>()

  /**
   * Stops the entry whose dirName and fileName both equal the arguments (null only matches null),
   * and drops it from the list when removeAfterStop is set; if nothing matches, nothing happens.
   */
  override fun init(dirName: String?, fileName: String?, removeAfterStop: Boolean) {
    LogUtils.debug("TempAudioFileAACHelper", "stopAudioFile fileName = $fileName")
    val saveFile = savedFiles.firstOrNull { it.dirName() == dirName && it.fileName() == fileName }
    if (saveFile != null) {
      saveFile.stop()
      if (removeAfterStop) {
        savedFiles.remove(saveFile)
      }
    }
  }

  /**
   * The bundle is not read; this only builds and starts both encoders.
   */
  override fun configure(bundle: Bundle?) {
    LogUtils.debug("TempAudioFileAACHelper", "initParams")
    initAacEncoders()
  }

  override fun getRecordFile(dirName: String?, fileName: String?): File? {
    val file = findSaveFile(dirName, fileName)
    return file?.file()
  }


  /**
   * A null dirName is accepted as long as fileName is set. An existing entry with the same names
   * is reused rather than added again, but open() is called on every request.
   */
  override fun getTempFile(dirName: String?, fileName: String?): File? {
    if (dirName.isNullOrEmpty() && fileName.isNullOrEmpty()) {
      LogUtils.warn("TempAudioFileAACHelper", "addSaveFile but null")
      return null
    }
    if (fileName == null) {
      LogUtils.warn("TempAudioFileAACHelper", "addSaveFile but fileName null")
      return null
    }
    LogUtils.debug("TempAudioFileAACHelper", "addSaveFile fileName = $fileName")

    var saveFile: AudioSaveFile? = null
    saveFile = savedFiles.firstOrNull { it.dirName() == dirName && it.fileName() == fileName }
    if (saveFile == null) {
      saveFile = AudioSaveFile(dirName, fileName)
      savedFiles.add(saveFile)
    }
    saveFile.open()
    return saveFile.file()
  }


  /**
   * Files are stopped first, then each codec is stopped before release. Every codec field is set
   * to null, so a later write finds no encoder and encodes nothing.
   */
  @Synchronized
  override fun destroy() {
    this.finish()
    try {
      encoder?.run {
        stop()
        release()
      }
      encoder = null
      encoderBufferInfo = null
      encoderInputBuffers = null
      encoderOutputBuffers = null
      secondEncoder?.run {
        stop()
        release()
      }
      secondEncoder = null
      secondEncoderBufferInfo = null
      secondEncoderInputBuffers = null
      secondEncoderOutputBuffers = null
    } catch (e: Throwable) {
      LogUtils.error("TempAudioFileAACHelper", "destroy error: $e")
    }
  }

  private var encoder: MediaCodec? = null


  private var encoderInputBuffers: Array<ByteBuffer>? = null
  private var encoderOutputBuffers: Array<ByteBuffer>? = null
  private var encoderBufferInfo: MediaCodec.BufferInfo? = null

  private var secondEncoder: MediaCodec? = null


  private var secondEncoderInputBuffers: Array<ByteBuffer>? = null
  private var secondEncoderOutputBuffers: Array<ByteBuffer>? = null
  private var secondEncoderBufferInfo: MediaCodec.BufferInfo? = null


  /**
   * After this the list is empty, so write returns at its first check until getTempFile registers
   * a file again.
   */
  override fun finish() {
    for (file in savedFiles) {
      file.stop()
    }
    savedFiles.clear()
  }

  // The first frame goes to the first saved file, the second frame to the second one.
  override fun write(frame: ByteArray?, secondFrame: ByteArray?) {
    if (savedFiles.isEmpty()) {
      LogUtils.info("TempAudioFileAACHelper", "saveAudioFile, no file need save")
      return
    }
    try {
      frame?.run {
        encodeFrames(frame)
        { data, size ->
          val file = savedFiles.getOrNull(0)
          if (file != null && file.isOpen()) {
            file.stream()?.run {
              write(data, 0, size)
              flush()
            }
          }
        }
      }
      secondFrame?.run {
        encodeSecondFrames(secondFrame)
        { data, size ->
          val file = savedFiles.getOrNull(1)
          if (file != null && file.isOpen()) {
            file.stream()?.run {
              write(data, 0, size)
              flush()
            }
          }
        }
      }
    } catch (t: Throwable) {
      // Failures are logged and reported through trackAsrError rather than rethrown to the caller.
      LogUtils.error("TempAudioFileAACHelper", "saveAudioFile error:$t")
      ObraLix.trackAsrError(
        AppContextHolder.get(),
        3,
        null,
        AsrErrorCode.AUDIO_FILE_ERROR.code,
        "saveAudioFile-aac fail $t"
      )
    }


  }

  /**
   * Returns FileUtils.getFileSizeStr for the matched file, not a path string.
   */
  override fun getPath(dirName: String?, fileName: String?): String {
    val file = findSaveFile(dirName, fileName)
    return FileUtils.getFileSizeStr(file?.file())
  }

  /**
   * Shares the instance monitor with destroy and encodeSecondFrames, so a codec cannot be released
   * mid-frame. One frame is queued, then every output that is ready is drained without waiting, so
   * encoded output can trail input by a frame or more.
   */
  @Synchronized
  private fun encodeFrames(samples: ByteArray, block: (ByteArray, Int) -> Unit) {
    try {
      encoder?.run codec@{
        var inputIndex: Int
        encoderInputBuffers = this.inputBuffers
        encoderOutputBuffers = this.outputBuffers
        encoderBufferInfo = MediaCodec.BufferInfo()
        // A timeout of 0 returns at once; a negative index means no input buffer is free, and this
        // frame is dropped.
        inputIndex = this.dequeueInputBuffer(BUFFER_INIT_SIZE)
        if (inputIndex < 0) {
          LogUtils.warn("TempAudioFileAACHelper", "inputIndex get error :$inputIndex")
          return
        }
        encoderInputBuffers?.get(inputIndex)?.run {
          clear()
          // If samples is longer than the buffer's capacity, limit throws and the catch below
          // reports the failure.
          limit(samples.size)
          put(samples)
        }
        // Every input is queued with presentation time 0 and no flags.
        this.queueInputBuffer(inputIndex, 0, samples.size, 0L, 0)
        var outputIndex: Int
        encoderBufferInfo?.run {
          outputIndex = this@codec.dequeueOutputBuffer(encoderBufferInfo!!, BUFFER_INIT_SIZE)
          // Any negative index, including try-again-later and format or buffer changes, ends the
          // drain; buffer arrays are fetched again on the next call.
          while (outputIndex >= 0) {
            // Codec configuration data is no audio frame, so it gets no ADTS header and is skipped.
            if ((encoderBufferInfo!!.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
              this@codec.releaseOutputBuffer(outputIndex, false)
              outputIndex = this@codec.dequeueOutputBuffer(encoderBufferInfo!!, BUFFER_INIT_SIZE)
              continue
            }
            // For a 100-byte AAC frame this allocates 107 bytes: header at 0..6, payload at
            // 7..106.
            val dstBuffer = ByteArray(encoderBufferInfo!!.size + 7)
            val dataBuffer = encoderOutputBuffers?.get(outputIndex)
            dataBuffer?.run {
              // The position and limit window makes get copy exactly size bytes from offset
              // onward.
              this.position(encoderBufferInfo!!.offset)
              this.limit(encoderBufferInfo!!.offset + encoderBufferInfo!!.size)
              writeAdtsHeader(dstBuffer, dstBuffer.size)
              this.get(dstBuffer, 7, encoderBufferInfo!!.size)
            }
            // Exceptions from block are caught here so the output buffer below is still released.
            try {
              block(dstBuffer, dstBuffer.size)
            } catch (t: Throwable) {
              LogUtils.error("TempAudioFileAACHelper", "dstAudioFormatFromPCM Exception: $t")
            }
            dataBuffer?.run {
              this.position(encoderBufferInfo?.offset ?: 0)
            }
            // Output buffers must go back to the codec, or it runs out of them and stops producing
            // output.
            this@codec.releaseOutputBuffer(outputIndex, false)
            outputIndex = this@codec.dequeueOutputBuffer(encoderBufferInfo!!, BUFFER_INIT_SIZE)
          }
        }
      }
    } catch (t: Throwable) {
      LogUtils.warn("TempAudioFileAACHelper", "dstAudioFormatFromPCM, error: $t")
      ObraLix.trackAsrError(
        AppContextHolder.get(),
        3,
        null,
        AsrErrorCode.AUDIO_FILE_ERROR.code,
        "dstAudioFormatFromPCM fail $t"
      )
    }
  }

  @Synchronized
  private fun encodeSecondFrames(samples: ByteArray, block: (ByteArray, Int) -> Unit) {
    try {
      secondEncoder?.run codec@{
        var inputIndex: Int
        secondEncoderInputBuffers = this.inputBuffers
        secondEncoderOutputBuffers = this.outputBuffers
        secondEncoderBufferInfo = MediaCodec.BufferInfo()
        inputIndex = this.dequeueInputBuffer(BUFFER_INIT_SIZE)
        if (inputIndex < 0) {
          LogUtils.warn("TempAudioFileAACHelper", "inputIndex get error :$inputIndex")
          return
        }
        secondEncoderInputBuffers?.get(inputIndex)?.run {
          clear()
          limit(samples.size)
          put(samples)
        }
        this.queueInputBuffer(inputIndex, 0, samples.size, 0L, 0)
        var outputIndex: Int
        secondEncoderBufferInfo?.run {
          outputIndex = this@codec.dequeueOutputBuffer(secondEncoderBufferInfo!!, BUFFER_INIT_SIZE)
          while (outputIndex >= 0) {
            // Codec configuration data is no audio frame, so it gets no ADTS header and is skipped.
            if ((secondEncoderBufferInfo!!.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
              this@codec.releaseOutputBuffer(outputIndex, false)
              outputIndex = this@codec.dequeueOutputBuffer(secondEncoderBufferInfo!!, BUFFER_INIT_SIZE)
              continue
            }
            val dstBuffer = ByteArray(secondEncoderBufferInfo!!.size + 7)
            val dataBuffer = secondEncoderOutputBuffers?.get(outputIndex)
            dataBuffer?.run {
              this.position(secondEncoderBufferInfo!!.offset)
              this.limit(secondEncoderBufferInfo!!.offset + secondEncoderBufferInfo!!.size)
              writeAdtsHeader(dstBuffer, dstBuffer.size)
              this.get(dstBuffer, 7, secondEncoderBufferInfo!!.size)
            }
            try {
              block(dstBuffer, dstBuffer.size)
            } catch (t: Throwable) {
              LogUtils.error("TempAudioFileAACHelper", "dstAudioFormatFromPCM Exception: $t")
            }
            dataBuffer?.run {
              this.position(secondEncoderBufferInfo?.offset ?: 0)
            }
            this@codec.releaseOutputBuffer(outputIndex, false)
            outputIndex =
              this@codec.dequeueOutputBuffer(secondEncoderBufferInfo!!, BUFFER_INIT_SIZE)
          }
        }
      }
    } catch (t: Throwable) {
      LogUtils.warn("TempAudioFileAACHelper", "dstAudioFormatFromPCM, error: $t")
      ObraLix.trackAsrError(
        AppContextHolder.get(),
        3,
        null,
        AsrErrorCode.AUDIO_FILE_ERROR.code,
        "dstAudioFormatFromPCM fail $t"
      )
    }
  }

  // Writes the 7-byte ADTS header in front of one raw AAC frame.
  private fun writeAdtsHeader(packet: ByteArray, packetLen: Int) {
    val profile = 2 // AAC LC
    val freqIdx = 8 // 16KHz
    val chanCfg = 1 // mono
    packet[0] = 0xFF.toByte()
    packet[1] = 0xF1.toByte()
    // Kotlin gives infix shl and and equal, left-to-right precedence, and binds minus tighter, so
    // profile - 1 shl 6 is (profile - 1) shl 6.
    packet[2] = ((profile - 1 shl 6) + (freqIdx shl 2) + (chanCfg shr 2)).toByte()
    // The 13-bit length is spread over three bytes: bits 11-12 here, 3-10 in byte 4 and 0-2 in
    // byte 5. For 107: byte 3 = 64 + 0 = 0x40, byte 4 = 107 shr 3 = 13, byte 5 = ((107 and 7) shl
    // 5) + 0x1F = 96+31 = 0x7F.
    packet[3] = ((chanCfg and 3 shl 6) + (packetLen shr 11)).toByte()
    packet[4] = ((packetLen and 0x7FF) shr 3).toByte()
    packet[5] = ((packetLen and 7 shl 5) + 0x1F).toByte()
    packet[6] = 0xFC.toByte()
  }

  /**
   * With both names null, returns the first registered file, or null when none is registered;
   * otherwise both names must match exactly.
   */
  private fun findSaveFile(dirName: String?, fileName: String?): AudioSaveFile? {
    var file: AudioSaveFile? = null
    if (dirName != null || fileName != null) {
      file = savedFiles.firstOrNull { it.dirName() == dirName && it.fileName() == fileName }
    } else {
      if (savedFiles.size > 0) {
        file = savedFiles[0]
      }
    }
    return file
  }

  /**
   * Both encoders share one format: 16 kHz mono AAC-LC at 16 kbit/s. If creating the second one
   * throws, the first remains started and usable while secondEncoder stays null; errors are only
   * logged.
   */
  private fun initAacEncoders() {
    try {
      val format = MediaFormat.createAudioFormat(
        MediaFormat.MIMETYPE_AUDIO_AAC,
        SAMPLE_RATE,
        1
      )
      format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE)
      format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1)
      format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO)
      format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
      // The maximum input size follows the platform's minimum AudioRecord buffer for 16-bit mono
      // at this rate.
      format.setInteger(
        MediaFormat.KEY_MAX_INPUT_SIZE,
        AudioRecord.getMinBufferSize(
          SAMPLE_RATE,
          AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT
        )
      )
      val oneEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
      oneEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
      oneEncoder.start()
      encoder = oneEncoder

      val secondOneEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
      secondOneEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
      secondOneEncoder.start()
      secondEncoder = secondOneEncoder
    } catch (e: Throwable) {
      LogUtils.error("TempAudioFileAACHelper", "initAACMediaEncode IOException e =$e")
    }
  }

  companion object {
    private const val SAMPLE_RATE = 16000
    private const val BITRATE = 16000

    /**
     * Used as the dequeue timeout in microseconds; 0 makes every dequeue non-blocking.
     */
    private const val BUFFER_INIT_SIZE = 0L

  }

  /**
   * Only logs; registered files keep being written.
   */
  override fun setNotSaveToRecord() {
    LogUtils.info("TempAudioFileAACHelper", "setNotSaveToRecord, no file need save")
  }
}
