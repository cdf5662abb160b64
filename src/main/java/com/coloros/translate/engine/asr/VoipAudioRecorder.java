/*
 * Records a VoIP stream together with the microphone (VOICE_COMMUNICATION source), mixes each pair
 * of buffers with PcmMixer and encodes the mix to AAC. Each encoded chunk is written to a file as
 * an ADTS packet. The constructor leaves the recorder in INITIALIZING on success or ERROR on
 * failure. setOutputFile needs to be called before data flows, because encodeAndWrite writes each
 * packet to outputStream. stopRecording stops the encoder and closes the file.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

import app.audio.AudioRecorderBase;
import app.util2.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VoipAudioRecorder
        extends BaseThirdAudioRecorder {
    /**
     * Refreshed from the encoder on each encodeAndWrite call and cleared in stopRecording.
     */
    private ByteBuffer[] inputBuffers;
    private AudioRecord voipRecord = null;
    private MediaCodec encoder;
    private MediaCodec.BufferInfo bufferInfo;
    private ByteBuffer[] outputBuffers;
    private AudioRecord micRecord = null;
    private BufferedOutputStream outputStream;

    private VoipAudioRecorder(Context context, int sampleRate, int channel, int bitrate, int source) {
        try {
            // Without permission the constructor returns early, leaving no records and no encoder.
            if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != 0) {
                LogUtils.error("VoipAudioRecorder", "createAudioRecord error no audio permission");
                return;
            }
            int minBuff = AudioRecord.getMinBufferSize(sampleRate, channel, bitrate);
            this.minBufferSize = minBuff;

            // Passes the stream format to the base class, then builds the VoIP record through the
            // factory and the microphone record directly.
            configure(sampleRate, channel, bitrate);
            this.voipRecord = AudioRecordFactory.create(sampleRate, channel, bitrate, "voip", source, null);
            this.micRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channel, bitrate, minBuff);
            // Success depends only on the VoIP record. If it is missing, the already created
            // microphone record is released so it does not stay open.
            if (this.voipRecord != null) {
                setRecorder(this.voipRecord);
                setVoipRecorder(this.micRecord);
                initAacEncoder();
                initRecordListener();
                this.state = BaseThirdAudioRecorder.RecorderState.INITIALIZING;
                LogUtils.debug("VoipAudioRecorder", "updateRecord = ScreenAudioRecorder");
            } else {
                LogUtils.debug("VoipAudioRecorder", "error occured while ScreenAudioRecorder = null");
                this.micRecord.release();
                this.micRecord = null;
                this.state = BaseThirdAudioRecorder.RecorderState.ERROR;
            }
        } catch (Exception e) {
            LogUtils.error("VoipAudioRecorder", "ScreenAudioRecorder initializing error:" + e.getMessage());
            this.state = BaseThirdAudioRecorder.RecorderState.ERROR;
        }
    }

    // 7-byte ADTS header: AAC LC, 16 kHz, mono
    private void writeAdtsHeader(byte[] packet, int packetLen) {
        int profile = 2;
        int sampleRateIndex = 8;
        int channelCount = 1;

        // Bytes 0 and 1 form the 12-bit sync word with MPEG-4 and no CRC. In byte 2 the profile
        // field holds the object type minus 1, so for LC it is 1: (1 << 6) + (8 << 2) + 0 = 0x60.
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (sampleRateIndex << 2) + (channelCount >> 2));
        // The 13-bit frame length counts the 7 header bytes too and is spread over bytes 3 to 5.
        // For packetLen 256: byte 3 gets 256 >> 11 = 0, byte 4 gets (256 & 0x7FF) >> 3 = 32, and
        // byte 5 gets ((256 & 7) << 5) + 0x1F = 0x1F.
        packet[3] = (byte) (((channelCount & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        // The 0x1F here and the 0xFC in byte 6 give an all-ones buffer fullness of 0x7FF and a
        // single raw data block per frame.
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * Non-blocking: each dequeue uses a zero timeout, so only output that is ready now is written.
     */
    private void encodeAndWrite(byte[] data) {
        int inputIndex;
        this.inputBuffers = this.encoder.getInputBuffers();
        this.outputBuffers = this.encoder.getOutputBuffers();
        this.bufferInfo = new MediaCodec.BufferInfo();
        inputIndex = this.encoder.dequeueInputBuffer(0L);
        // With no free input buffer the chunk is dropped, not queued.
        if (inputIndex < 0) {
            LogUtils.warn("VoipAudioRecorder", "inputIndex get error :" + inputIndex);
            return;
        }
        ByteBuffer inputBuffer = this.inputBuffers[inputIndex];
        inputBuffer.clear();
        inputBuffer.limit(data.length);
        inputBuffer.put(data);
        this.encoder.queueInputBuffer(inputIndex, 0, data.length, 0L, 0);
        int outputIndex = this.encoder.dequeueOutputBuffer(this.bufferInfo, 0L);
        while (outputIndex >= 0) {
            // Codec configuration output is skipped because each ADTS header already carries the
            // stream's config.
            if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                this.encoder.releaseOutputBuffer(outputIndex, false);
                outputIndex = this.encoder.dequeueOutputBuffer(this.bufferInfo, 0L);
                continue;
            }
            int chunkLen = this.bufferInfo.size;
            // Room for the 7-byte header in front of the encoded bytes.
            int packetLen = chunkLen + 7;
            byte[] packet = new byte[packetLen];
            ByteBuffer outputBuffer = this.outputBuffers[outputIndex];
            outputBuffer.position(this.bufferInfo.offset);
            outputBuffer.limit(this.bufferInfo.offset + chunkLen);
            writeAdtsHeader(packet, packetLen);
            outputBuffer.get(packet, 7, chunkLen);
            try {
                this.outputStream.write(packet, 0, packet.length);
                this.outputStream.flush();
            } catch (FileNotFoundException e) {
                LogUtils.error("VoipAudioRecorder", "dstAudioFormatFromPCM FileNotFoundException e " + e);
            } catch (IOException e) {
                LogUtils.error("VoipAudioRecorder", "dstAudioFormatFromPCM IOException e " + e);
            }
            // Restores the buffer position before the codec gets the buffer back.
            outputBuffer.position(this.bufferInfo.offset);
            this.encoder.releaseOutputBuffer(outputIndex, false);
            outputIndex = this.encoder.dequeueOutputBuffer(this.bufferInfo, 0L);
        }
    }

    public static VoipAudioRecorder getInstance(Context context, int source) {
        int sampleRate = AudioRecorderBase.getSampleRates()[2];
        int channel = AudioFormat.CHANNEL_IN_MONO;
        int bitrate = AudioFormat.ENCODING_PCM_16BIT;
        return new VoipAudioRecorder(context, sampleRate, channel, bitrate, source);
    }

    /**
     * Fixed at AAC LC, 64 kbps, 16 kHz mono, matching the header written by writeAdtsHeader. If
     * creation throws IOException, encoder stays null.
     */
    private void initAacEncoder() {
        int bitRate = 64000;
        int readSampleRate = 16000;
        int channelCount = 1;

        try {
            MediaFormat outputFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, readSampleRate, channelCount);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
            outputFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // The maximum input size is the platform minimum record buffer for 16 kHz mono 16-bit
            // PCM.
            outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, AudioRecord.getMinBufferSize(readSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));

            this.encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            this.encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            this.encoder.start();

            this.inputBuffers = this.encoder.getInputBuffers();
            this.outputBuffers = this.encoder.getOutputBuffers();
            this.bufferInfo = new MediaCodec.BufferInfo();
        } catch (IOException e) {
            LogUtils.error("VoipAudioRecorder", "initAACMediaEncode IOException e =" + e);
        }
    }

    @Override
    protected void stopRecording() {
        // The base recording stops before the encoder and file are released. Any failure along the
        // way is logged, not thrown.
        super.stopRecording();
        try {
            if (this.encoder != null) {
                this.encoder.stop();
                this.encoder.release();
                this.encoder = null;
                this.inputBuffers = null;
                this.outputBuffers = null;
                this.bufferInfo = null;
            }
            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
        } catch (Exception e) {
            LogUtils.error("VoipAudioRecorder", "release error: " + e.getMessage());
        }
    }

    @Override
    protected void onAudioData(byte[] refAudio, byte[] micAudio) {
        // When the mixer returns null, nothing is encoded for that pair.
        byte[] mixed = PcmMixer.mixPcm(refAudio, micAudio);
        if (mixed != null) {
            encodeAndWrite(mixed);
        }
    }

    public void setOutputFile(File outputFile) {
        try {
            // Passing false truncates an existing file instead of appending to it. If opening
            // fails, only a log entry is written.
            this.outputStream = new BufferedOutputStream(new FileOutputStream(outputFile, false));
        } catch (Exception e) {
            LogUtils.error("VoipAudioRecorder", " Exception " + e);
        }
    }
}
