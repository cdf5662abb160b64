/*
 * Mixes two 16-bit little-endian PCM tracks into one by averaging each sample pair, working on
 * copies so the callers' arrays stay unchanged.
 */
package com.coloros.translate.engine.asr;

import java.lang.reflect.Array;
import java.util.Arrays;

public abstract class PcmMixer {
    /**
     * Pcm音轨混合，只支持两路16位采样数据混合
     * 目前使用十分简单的平均法权重混合
     * @param sideOne 音轨1数据
     * @param sideTwo 音轨2数据
     * @return 混合后的数据，数据无效时返回null
     */
    public static byte[] mixPcm(byte[] sideOne, byte[] sideTwo) {
        // The second copy takes the first track's length, which cuts or zero-pads it; a 6-byte
        // second track against a 4-byte first keeps only 4 bytes.
        byte[][] bMulRoadAudioes = new byte[][]{
            //深复制一份，防止在原数据上改
            Arrays.copyOf(sideOne, sideOne.length),
            Arrays.copyOf(sideTwo, sideOne.length)
        };

        //混音结果直接写入第一路数据的副本
        byte[] realMixAudio = bMulRoadAudioes[0];

        //检查混音有效性
        if (realMixAudio == null) {
            return null;
        }

        //判断数据长度
        for (int rw = 0; rw < 2; ++rw) {
            if (bMulRoadAudioes[rw] == null ||
                    bMulRoadAudioes[rw].length != realMixAudio.length) {
                return null;
            }
        }

        //两个字节是1个short
        int row = 2;
        // With an odd length the last byte forms no sample, so it keeps the first track's value.
        int column = realMixAudio.length / 2;

        //用于装2字节为1位（short位）的原始数据
        short[][] sMulRoadAudioes = (short[][]) Array.newInstance(short.class, row, column);
        for (int r = 0; r < row; ++r) {
            //每2个byte变成1个short
            for (int c = 0; c < column; ++c) {
                // Low byte first: 0x34 then 0x12 give 0x1234, and the cast keeps the sign, so 0xFF
                // then 0xFF gives -1.
                sMulRoadAudioes[r][c] = (short) ((bMulRoadAudioes[r][c * 2] & 0xff) |
                                        ((bMulRoadAudioes[r][c * 2 + 1] & 0xff) << 8));
            }
        }

        //音频相加取平均
        short[] sMixAudio = new short[column];
        for (int c = 0; c < column; c++)
        {
            int mixVal = 0;
            for (int r = 0; r < row; r++)
            {
                mixVal += sMulRoadAudioes[r][c];
            }

            // Two shorts add without overflow in an int, and half of that sum fits a short again;
            // division truncates toward zero, so 1000 and -3003 give -1001.
            sMixAudio[c] = (short) (mixVal/row);
        }

        //合成混音 - 2个byte
        for (int c = 0; c < column; c++) {
            //再拆分成2个byte
            realMixAudio[c * 2] = (byte) (sMixAudio[c] & 0x00FF);
            realMixAudio[c * 2 + 1] = (byte) ((sMixAudio[c] & 0xFF00) >> 8);
        }

        return realMixAudio;
    }
}
