/*
 * Helpers that start Android share flows. Text goes out as text/plain in EXTRA_TEXT with
 * zero-width joiners removed. An image file is exposed through a FileProvider content Uri with
 * read permission granted. Both paths wrap the send intent in a chooser that excludes one
 * component and catch every Throwable, so failures are only logged. getShareImageFile gives the
 * fixed cache path to write an image to before calling shareImage.
 */
package app.share

import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.core.content.FileProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.framework.render.utils.AIWriterFileProvider
import java.io.File

/**
 * 分享相关的工具类
 *
 */
object ShareHelper {

    private const val TAG = "ShareHelper"

    /**
     * 排除对应的label的组件
     */
    private fun addExcludeComponent(context: Context, intent: Intent) {
        // Excludes the component formed from this app's package and that class name from the
        // chooser's targets.
        intent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, arrayOf<Parcelable>(
            ComponentName(context, "com.coloros.accessibilityassistant")))
    }

    /**
     * Removes every U+200D zero-width joiner; a null input gives null.
     */
    @JvmStatic
    fun stripZeroWidthJoiner(str: String?) = str?.replace("\u200D", "")

    /**
     * 获取分享图片文件，位于缓存路径的cache_file目录下
     */
    fun getShareImageFile(context: Context): File {
        // The result of mkdirs is ignored; if creation fails, writing to the returned file fails
        // later in the caller.
        val cacheDir = File(context.cacheDir, "cache_file")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        // The name is fixed, so each share reuses and overwrites the same file.
        return File(cacheDir, "share_image.jpg")
    }

    /**
     * 分享图片文件
     */
    fun shareImage(context: Context, shareImageFile: File?, title: String?) {
        try {
            if (shareImageFile == null) {
                LogUtils.w(TAG, "Invalid bitmap for sharing")
                return
            }
            // 检查生成的文件
            if (!shareImageFile.exists() || shareImageFile.length() == 0L) {
                LogUtils.w(
                    TAG, "Generated file is invalid"
                )
                shareImageFile.delete()
                return
            }
            LogUtils.i(
                TAG, "file.path= " + shareImageFile.path + "  packageName= " + context.packageName
            )
            val authority = AIWriterFileProvider.getAuthority()
            // Throws if the file lies outside the provider's configured paths; the outer catch
            // logs it.
            val fileUri =
                FileProvider.getUriForFile(context, authority, shareImageFile)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
            // Putting the Uri in ClipData as well lets the read grant below reach the app picked
            // in the chooser, not just the chooser itself.
            shareIntent.setClipData(
                ClipData.newUri(
                    context.contentResolver, "", fileUri
                )
            )
            shareIntent.setType("image/*")
            // 通过intent，让第三方获取到我们应用的uri读取权限
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val chooserIntent = Intent.createChooser(shareIntent, title)
            addExcludeComponent(context, chooserIntent)
            context.startActivity(chooserIntent)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "Image sharing failed", e)
        }
    }

    /**
     * 分享文本
     */
    fun shareText(context: Context?, data: String?, title: String? = null) {
        // Only whether data was null is logged; a null context returns quietly through the same
        // branch.
        if (context == null || data == null) {
            LogUtils.w(
                TAG, "shareText failed: dataNull:" + (data == null)
            )
            return
        }
        try {
            val shareIntent =
                Intent(Intent.ACTION_SEND).also { intent ->
                    intent.setType("text/plain")
                    // Joiners are removed only from the shared text; the caller's string is not
                    // changed.
                    intent.putExtra(Intent.EXTRA_TEXT, stripZeroWidthJoiner(data))
                }
            val chooserIntent = Intent.createChooser(shareIntent, title)
            addExcludeComponent(context, chooserIntent)
            LogUtils.d(TAG, "shareText: start")
            context.startActivity(chooserIntent)
        } catch (e: Throwable) {
            LogUtils.e(
                TAG, "shareText failed!", e
            )
        }
    }
}
