/*
 * Decodes a Base64 image string, which may carry a prefix ending in a comma, into a downsampled
 * Bitmap and shows it in an ImageView through Glide. loadBase64Image checks the context and the
 * input on the calling thread. It then decodes in a coroutine on ContextProvider.ioScope and
 * switches to the main dispatcher for glideLoadInto. Oversized input, malformed Base64 and
 * out-of-memory failures each end with a log line and leave the view unchanged.
 */
package com.coloros.accessibilityassistant.aikit.summary.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Base64ImageLoader {
    private const val TAG = "ImageUtil"
    /**
     * This is 2 MiB of raw bytes expressed as Base64 characters, at 4 characters per 3 bytes:
     * 8388608 / 3 = 2796202 in integer math.
     */
    private const val BASE64_SIZE_LIMIT = (2 * 1024 * 1024) * 4 / 3

    private fun calculateSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val (height,  width) = options.outHeight to options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Doubles the factor while the halved dimensions still reach the target, so the
            // decoded image is never smaller than 1080x1920 when the source was larger. Example: a
            // 3000x4000 (width x height) source gives halves of 1500 and 2000. Factor 2 passes and
            // factor 4 fails, so the result is 2 and the decode yields 1500x2000.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    private fun decodeBase64Bitmap(base64: String): Bitmap? {
        // Strips a data-URI style prefix. Without a comma, substringAfter returns the whole string
        // unchanged.
        val base64Data = base64.substringAfter(",")
        if (base64Data.length > BASE64_SIZE_LIMIT) {
            LogUtils.logInfo(TAG, "Base64 data exceeds size limit")
            return null
        }

        return try {
            val imageBytes = android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT)
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth
            // and outHeight for the sample-size calculation.
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)
            options.inSampleSize = calculateSampleSize(options, 1080, 1920)
            options.inJustDecodeBounds = false
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)
        } catch (e: OutOfMemoryError) {
            LogUtils.logErrorWithThrowable(TAG, "OOM during decoding", e)
            System.gc()
            null
        } catch (e: IllegalArgumentException) {
            LogUtils.logErrorWithThrowable(TAG, "Invalid Base64 data", e)
            null
        }
    }

    private fun isContextAlive(context: Context): Boolean {
        return when (val target: Any = context) {
            is Activity -> !target.isDestroyed
            is Fragment -> target.isAdded && !target.isDetached
            else -> true
        }
    }

    @JvmStatic
    fun loadBase64Image(imageBase64String: String?, view: ImageView) {
        if (!isContextAlive(view.context)) {
            LogUtils.logWarning(TAG, "Invalid context: may cause memory leak")
            return
        }
        if (imageBase64String.isNullOrBlank()) {
            LogUtils.logWarning(TAG, "Base64 string is null or empty")
            return
        }
        ContextProvider.ioScope.launch {
            // Catches any exception that decodeBase64Bitmap does not handle itself, logs it and
            // turns it into a null bitmap.
            val bitmap = runCatching {
                decodeBase64Bitmap(imageBase64String)
            }.onFailure {
                LogUtils.logErrorWithThrowable(TAG, "Decode failed", it)
            }.getOrNull()

            withContext(Dispatchers.Main) {
                if (bitmap != null) {
                    glideLoadInto(view, bitmap)
                } else {
                    LogUtils.logWarning(TAG, "Decoded bitmap is null")
                }
            }
        }
    }


    private fun glideLoadInto(imageView: ImageView, bitmap: Bitmap) {
        // Checked again because the context may have been destroyed while decoding ran in the
        // background.
        if (!isContextAlive(imageView.context)) return
        Glide.with(imageView)
            .load(bitmap)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)
    }

}
