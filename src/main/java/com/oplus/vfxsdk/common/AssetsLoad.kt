/*
 * Reads an image from the app's assets, decodes it into a Bitmap and compresses it into an ETC1
 * texture. The file-name overload passes the result of loadBitmap to the Bitmap overload. That
 * overload drops alpha, packs each pixel as three RGB bytes into a direct native-order buffer, and
 * hands the buffer to ETC1Util.compressTexture.
 */
package com.oplus.vfxsdk.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.ETC1Util
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Loads bitmaps from the assets and compresses them into ETC1 textures.
 */
class AssetsLoad {
    companion object {
        fun loadETC1Texture(context: Context, bitmap: Bitmap): ETC1Util.ETC1Texture? {
            val byteBuffer: ByteBuffer
            val etc1Texture: ETC1Util.ETC1Texture?
            val width: Int = bitmap.width
            val height: Int = bitmap.height
            val size: Int = width * height
            // getPixels fills pix row by row with stride width, so pixel (x, y) lands at index y *
            // width + x.
            val pix: IntArray = IntArray(size)
            var argb = 0
            bitmap.getPixels(pix, 0, width, 0, 0, width, height)

            // Convert the pixels into a byte array
            val data = ByteArray(size * 3)
            for (i in 0 until size) {
                // Each ARGB int is split into red, green and blue bytes, so 0xFF336699 gives 0x33,
                // 0x66, 0x99; the alpha byte is discarded.
                argb = pix[i]
                data[i * 3] = (argb shr 16 and 0xFF).toByte()
                data[i * 3 + 1] = (argb shr 8 and 0xFF).toByte()
                data[i * 3 + 2] = (argb and 0xFF).toByte()
            }

            // Put the byte array into a byte buffer
            byteBuffer = ByteBuffer.allocateDirect(data.size).order(ByteOrder.nativeOrder())
            // position(0) rewinds the buffer after put, so compressTexture reads from the first
            // byte.
            byteBuffer.put(data).position(0)

            // Create a new compressed texture
            etc1Texture = ETC1Util.compressTexture(byteBuffer, width, height, 3, 3 * width)
            return etc1Texture
        }

        @Throws(IOException::class)
        fun loadETC1Texture(context: Context, fileName: String): ETC1Util.ETC1Texture? {
            val temp = loadBitmap(context, fileName)
            // If decodeStream cannot decode the file it returns null, and the !! then throws
            // NullPointerException.
            return loadETC1Texture(context, temp!!)
        }

        @Throws(IOException::class)
        fun loadBitmap(context: Context, fileName: String): Bitmap? {
            return try {
                val inputStream = context.assets.open(fileName)
                // use closes the asset stream even if decoding throws.
                val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                bitmap
            } catch (exception: IOException) {
                // The original failure is kept as the cause of the rethrown IOException.
                throw IOException(exception)
            }
        }
    }
}
