/*
 * Builds a fixed 146-byte trailer describing a call and appends it to the end of an existing
 * recording file. getAppendContentBytes fills five fields at fixed offsets: a 12-byte marker, a
 * direction flag, a 30-byte leg, a 4-byte length text and a 99-byte id. completeArrayLength
 * zero-pads the shorter fields, and writeBytesToFileEnd appends the result without touching
 * earlier bytes.
 */
package com.coloros.translate.engine.asr.audiofile

import app.util2.LogUtils
import java.io.File
import java.io.FileOutputStream

private const val TAG = "FileContentAppendHelper"

object FileContentAppendHelper {

    /**
     * Returns a zero-padded copy when origin is shorter, and origin itself when it is equal or
     * longer. Callers copy a fixed count of bytes, so any extra bytes are dropped.
     */
    @JvmStatic
    private fun completeArrayLength(origin: ByteArray, targetArrayLength: Int): ByteArray {
        val originSize = origin.size
        if (originSize < targetArrayLength) {
            val dest = ByteArray(targetArrayLength)
            System.arraycopy(origin, 0, dest, 0, originSize)
            for (index in originSize until targetArrayLength) {
                dest[index] = 0
            }
            return dest
        } else if (originSize > targetArrayLength) {
            LogUtils.warn(TAG, "completeArrayLength origin size > target size")
        }
        return origin
    }

    /**
     * 获取需要追加的byte信息，拼接成
     *
     * @param incoming   false为呼出，true为来电
     * @param leg        本端侧的phoneLegStr
     * @param otherLegId 采取语音服务的会议depdid
     * @return byte[] 需要在录音尾部添加的专有格式信息
     */
    @JvmStatic
    fun getAppendContentBytes(incoming: Boolean, leg: String?, otherLegId: String?): ByteArray? {
        // A blank id means no trailer at all, so the caller gets null instead of a partial record.
        if (otherLegId.isNullOrBlank()){
            LogUtils.warn(TAG, "getAppendContentByte call name is empty")
            return null
        }

        LogUtils.warn(TAG, "getAppendContentByte start")

        // 12 + 1 + 30 + 4 + 99
        val totalArrayLength = 12 + 1 + 30 + 4 + 99

        // Field offsets are marker 0, flag 12, leg 13, length 43 and id 47, for a total of 146
        // bytes.
        val destArr = ByteArray(totalArrayLength)

        // 1:headDest
        val headDest = "opluscalltag".toByteArray(Charsets.UTF_8)
        // The marker is 12 ASCII characters, so it fills bytes 0 to 11 exactly.
        System.arraycopy(
            headDest,
            0,
            destArr,
            0,
            12
        )

        //2:flag
        val fromTypeByte: ByteArray = getFlagByte(incoming)
        System.arraycopy(
            fromTypeByte,
            0,
            destArr,
            12,
            1
        )


        //3:leg
        val leg30Bytes = leg
            ?.toByteArray(Charsets.UTF_8)
            ?: "".toByteArray(Charsets.UTF_8)
        // A null leg becomes 30 zero bytes, and a leg longer than 30 bytes keeps only its first
        // 30.
        val leg30BytesDest = completeArrayLength(leg30Bytes, 30)
        System.arraycopy(
            leg30BytesDest,
            0,
            destArr,
            12 + 1,
            30
        )


        //4:call
        val call99Bytes = otherLegId.toByteArray(Charsets.UTF_8)

        //4.1:先获取call的byte长度值，并补齐到4个长度
        val callLenBytes = call99Bytes.size.toString().toByteArray(Charsets.UTF_8)
        // The length is stored as decimal text, not a binary number: a 25-byte id gives the bytes
        // '2', '5', 0, 0.
        val callLenBytesDest = completeArrayLength(callLenBytes, 4)

        System.arraycopy(
            callLenBytesDest,
            0,
            destArr,
            12 + 1 + 30,
            4
        )

        // 4.2:Call
        //获取call的byte信息，并规整化
        val call99BytesDest = completeArrayLength(call99Bytes, 99)

        // An id shorter than 99 bytes is followed by zeros up to the end of the array.
        System.arraycopy(
            call99BytesDest,
            0,
            destArr,
            12 + 1 + 30 + 4,
            99
        )

        LogUtils.debug(TAG, "getAppendContentByte end,destArr=" + destArr.size)
        return destArr
    }

    /**
     * 获取flag位的byte[1]
     * 0 为来电
     * 1 为呼出
     *
     * @param incoming true为来电，false为呼出
     */
    @JvmStatic
    private fun getFlagByte(
        incoming: Boolean
    ): ByteArray {
        // Incoming calls map to 0 and outgoing calls to 1.
        return when {
            !incoming -> //外呼
                byteArrayOf(0x01.toByte()) //1
            else ->
                byteArrayOf(0x00.toByte()) //0
        }
    }


    /**
     * 在name名下的文件写入BYTE数据，不做文件首尾尝试定位，原文件其他部分保持不动，针对文件的操作仅是拼接到文件尾部
     *
     * @param path  文件所在的路径
     * @param name  文件名称
     * @param bytes 需要在文件尾部拼接的字节数组内容
     */
    fun writeBytesToFileEnd(path: String, name: String, bytes: ByteArray) {
        try {
            // Append mode creates the file if it is missing and leaves existing content in place.
            // use closes the stream even if write throws.
            FileOutputStream(File(path, name), true).use { fileOutputStream ->
                fileOutputStream.write(bytes)
                fileOutputStream.flush()
            }
        } catch (throwable: Throwable) {
            // Errors are only logged, so callers cannot tell whether the trailer was written.
            LogUtils.error(TAG, "writeBytesToFileEnd error $throwable")
        }
    }

}
