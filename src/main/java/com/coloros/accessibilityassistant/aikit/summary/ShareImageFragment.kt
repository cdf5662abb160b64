/*
 * Shows an image that arrives as a Base64 string and lets the user save or share it from a bottom
 * bar. onRootViewReady reads the name and summary id from the arguments and the Base64 text from
 * GlobalConfigHolder under "imageUrl". It decodes that text into a downsampled bitmap, and
 * displayImage shows the bitmap with Glide, then writes a recompressed PNG to the share file on
 * the IO dispatcher. Save works straight from the Base64 string, so it never waits for that file.
 * Share needs imageFile, which is set only after the background write ends, and both actions
 * record click tracking only when a summary id is present.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.coloros.accessibilityassistant.aikit.common.base.BaseFragment
import com.coloros.accessibilityassistant.aikit.common.base.widgets.KitSnackBar
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.ActivityStarter
import com.coloros.accessibilityassistant.aikit.common.utils.Base64Utils
import com.coloros.accessibilityassistant.aikit.common.utils.ClickThrottle
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.GlobalConfigHolder
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PdfFileSaver
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.garberex.appcompat.panel.COUINavigationBarUtil
import databinding.FragmentShareImageBinding
import com.bumptech.glide.load.DecodeFormat
import app.share.ShareHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Summary 分享界面
 */
class ShareImageFragment :
    BaseFragment<FragmentShareImageBinding>()
{
    /**
     * Stays null until the IO block in displayImage has written the share file, so a share tap
     * before then only logs and returns.
     */
    private var imageFile: File? = null
    private var imageBase64: String? = null
    private var imageName: String? = null
    private var summaryId: String? = null


    /**
     * 展示保存结果弹窗
     */
    private fun showSaveResultSnackBar(context :Context, fileType: String, message: String, uri: Uri?) {
        // The snack bar shows the caller's message, and the check_text string labels its action,
        // which opens the saved file.
        val content = context.getString(R.string.check_text)
        KitSnackBar(context, message, content)
            .setActionListener { openImageWithViewer(uri, fileType, context, it) }
            .also {
                ContextProvider.ioScope.launch {
                    it.show()
                }
            }
    }

    /**
     * 打开图片查看器
     */
    private fun openImageWithViewer(uri: Uri?, fileType: String, context: Context, view: View) {
        // The intent carries the saver's uri and the given MIME type as they are, and the uri may
        // be null.
        summaryId?.let { TrackPanelUtil.trackPanelClick(it, "pic_check") }
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, fileType)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        ActivityStarter.startActivitySafely(context, intent, null)
    }

    /**
     * Returns true on every path, including throttled taps, invalid params and failed saves, so
     * the bottom bar always treats the item as handled.
     */
    private fun handleSaveAction(): Boolean {
        // 防止连续点击保存
        if (ClickThrottle.isRepeatedKey("METHOD_SHOW_SAVE_IMG")) {
            LogUtils.d(TAG, "handleSaveAction isDuplicateClick: METHOD_SHOW_SAVE_IMG")
            return true
        }

        val id = summaryId
        val imgBase64 = imageBase64
        val name = imageName
        val context = context
        // Save needs non-empty Base64 text, a non-empty name and an attached fragment, while
        // summaryId is optional and only gates tracking.
        if (imgBase64.isNullOrEmpty() || name.isNullOrEmpty() || context == null) {
            LogUtils.d(TAG, "invalid params: base64=${imgBase64?.length}, name=$name context=${context}")
            return true
        }
        id?.let {
            TrackPanelUtil.trackPanelClick(id, "pic_save")
        }
        try {
            // A thrown error skips the snack bar and goes to the catch block, which logs it and
            // tracks it with an empty id when summaryId is null.
            val uri = PdfFileSaver.saveBase64AsPdf(   //  传入mimeType实际是图片
                context,
                "image/png",
                imgBase64,
                name
            )
            LogUtils.i(TAG,"handleSaveAction: uri is not null ${uri != null}")
            showSaveResultSnackBar(context, "image/png", context.getString(R.string.share_snack_bar_save_img), uri)

        } catch (e: Throwable) {
            LogUtils.e(TAG, "save img failed: ${e.message}")
            TrackPanelUtil.trackException(id?:"","fail_to_save_to_img",-1,"fail to save img")
        }
        return true
    }

    /**
     * Shares the PNG that displayImage wrote, not the raw Base64 text that the save path uses.
     */
    private fun handleShareAction(): Boolean {
        val context = context
        val fileImg = imageFile
        if (fileImg == null || context == null) {
            LogUtils.d(TAG, "handleShareAction:  fileImg= ${fileImg}, context= $context")
            return true
        }
        // 防抖，全局关键字，1000级别防抖
        if (ClickThrottle.isWithinIntervalForKey(1000L, "METHOD_SHOW_SHARE_WORD")) {
            LogUtils.d(TAG, "handleShareAction isDuplicateClick: METHOD_SHOW_SHARE_IMG")
            return true
        }
        summaryId?.let {
            TrackPanelUtil.trackPanelClick(summaryId?:"","pic_share")
        }
        // 分享图片
        val title = context.resources.getQuantityString(R.plurals.summary_pic_share_title, 1,1)
        LogUtils.d(TAG, "handleShareAction: fileImg to share")
        ShareHelper.shareImage(context, fileImg, title)

        return true
    }

    private fun setupBottomNavigation() {
        binding.bottomBar.setOnItemSelectedListener { item -> onBottomItemSelected(item) }
    }

    private fun onBottomItemSelected(item: MenuItem): Boolean {
        // Any other item returns false, so the bottom bar does not mark it as handled.
        return when (item.itemId) {
            R.id.action_bottom_save -> handleSaveAction()
            R.id.action_bottom_share -> handleShareAction()
            else -> false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Refreshing the toolbar and bottom bar after a configuration change is wrapped in
        // runCatching, so any exception they throw is dropped.
        runCatching {
            binding.headerToolbar.refresh()
            binding.bottomBar.refresh()
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentShareImageBinding {
        return FragmentShareImageBinding.inflate(inflater, container, false)
    }

    /**
     * Sets up insets and the back button first, then reads the inputs and decodes the image on
     * this call's thread, and registers the bottom-bar listener last.
     */
    override fun onRootViewReady(view: View, savedInstanceState: Bundle?) {
        super.onRootViewReady(view, savedInstanceState)
        applyWindowInsetsListener(view)
        binding.headerToolbar.setNavigationOnClickListener { onNavigationClick(it) }
        imageName = arguments?.getString(ARG_IMAGE_NAME)
        summaryId = arguments?.getString(ARG_SUMMARY_ID)
        imageBase64 = GlobalConfigHolder.get("imageUrl") as? String
        LogUtils.d(TAG, "initView: imageBase64String is not null = ${imageBase64 != null}")
        decodeImageFromBase64()
        // 初始化底部按钮点击事件
        setupBottomNavigation()

    }

    /**
     * 设置窗口插入监听器，根据系统栏动态调整布局边距
     */
    private fun applyWindowInsetsListener(view: View) {
        // Puts the status bar height into the root's top padding, and puts the navigation bar
        // height into bottomLayout's bottom padding only under gesture navigation. It returns the
        // insets unconsumed.
        view.setOnApplyWindowInsetsListener { v, insets ->
            // 获取系统栏的安全区域
            val statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top
            val navigationHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom
            // 手势导航模式下适配：底部留出手势区
            if (COUINavigationBarUtil.isGestureNavigation(context)) {
                binding.bottomLayout.apply {
                    setPadding(paddingLeft, paddingTop, paddingRight, navigationHeight)
                }
                LogUtils.d(TAG, "initStatusBarAndPadding: isGestureNavigation navigationBarHeight=$navigationHeight")
            } else {
                LogUtils.d(TAG, "initStatusBarAndPadding: navigationBarHeight= $navigationHeight")
            }
            v.setPadding(v.paddingLeft, statusBarHeight, v.paddingRight, v.paddingBottom)
            insets
        }
        // Requesting insets makes the listener run for the current window state and not only on a
        // later change.
        view.requestApplyInsets()
    }

    /**
     * 返回按钮点击事件处理
     */
    private fun onNavigationClick(view: View) {
        navigateBack()
    }
    /**
     * If the Base64 text is missing or its payload cannot be decoded, nothing is displayed and
     * imageFile stays null, so share stays a no-op.
     */
    private fun decodeImageFromBase64() {
        imageBase64?.let {
            val bytes = Base64Utils.decodeBase64(Base64Utils.extractBase64Payload(it))
            LogUtils.i(TAG, "handleShareAction:  bytes size= ${bytes?.size}")
            if (bytes == null) {
                LogUtils.e(TAG, "handleShareAction:  bytes is null")
                return
            }
            val bitmap = decodeSampledBitmap(bytes)
            if (bitmap != null) {
                displayImage(bitmap)
            } else {
                LogUtils.e(TAG, "Decoded bitmap is null")
            }
        } ?: LogUtils.d(TAG, "handleShareAction:  imgBase64 is null")
    }

    /**
     *  压缩图片
     */
    private fun compressBitmap(bitmap: Bitmap, maxSizeKB: Int): Bitmap? {
        // Re-encodes as JPEG and lowers quality by 5 from 100 while the size is above maxSizeKB,
        // stopping at 10 after at most 18 steps. Size uses floored KB, so 51,199 bytes counts as
        // 49 KB.
        val stream = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        while (stream.toByteArray().size / 1024 > maxSizeKB && quality > 10) {
            stream.reset()
            quality -= 5
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        }
        val byteArray = stream.toByteArray()
        val rgb565Options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.RGB_565
        }
        // The result is decoded as RGB_565. A null result makes the caller fall back to the
        // original bitmap.
        return BitmapFactory.decodeByteArray(byteArray, 0, stream.size(), rgb565Options)
    }

    /**
     * 解码缩放后的 Bitmap，优化内存使用
     * @param bytes 图片字节数据
     * @param maxMemBytes 最大内存限制（默认 128MB）
     * @param config 目标 Bitmap 配置（默认 RGB_565）
     * @return 解码后的 Bitmap，失败返回 null
     */
    private fun decodeSampledBitmap(
        bytes: ByteArray,
        maxMemBytes: Int = 128 * 1024 * 1024, // 128 * 1024 * 1024 <= 128 MB
        config: Bitmap.Config = Bitmap.Config.RGB_565 // 默认使用 RGB_565 配置，内存效率高
    ): Bitmap? {
        // Makes two passes: the first reads only the dimensions, and the second decodes with a
        // sample size chosen so width × height × bytesPerPixel / sampleSize² stays near
        // maxMemBytes.
        try {
            // 第一次解码，仅读取图片元信息
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)

            val originalWidth = options.outWidth
            val originalHeight = options.outHeight
            // Non-positive dimensions from the bounds pass mean the bytes could not be parsed as
            // an image.
            if (originalWidth <= 0 || originalHeight <= 0) {
                LogUtils.e(TAG, "decode error w= $originalWidth  h= $originalHeight")
                return null
            }

            // 根据配置内单像素占用字节数
            val bytesPerPixel = when (config) {
                Bitmap.Config.ALPHA_8 -> 1
                Bitmap.Config.RGB_565, Bitmap.Config.ARGB_4444 -> 2
                else -> 4 // ARGB_8888 或其他
            }

            // 计算缩放比例
            val totalPixels = originalWidth * originalHeight
            // Example: 12000×12000 in RGB_565 is 288,000,000 bytes, which divided by 134,217,728
            // gives 2.15, sqrt 1.47, ceil 2. A 4000×3000 image gives ceil(0.42) = 1, so it decodes
            // at full size.
            val memRatio = kotlin.math.ceil(
                kotlin.math.sqrt((totalPixels * bytesPerPixel).toDouble() / maxMemBytes)
            ).toInt()
            val sampleSize = memRatio.coerceAtLeast(1)

            // 第二次解码，实际加载 Bitmap
            val decodeOptions = BitmapFactory.Options().apply {
                // BitmapFactory treats inSampleSize as a power of two, so a computed 3 acts as 2.
                inSampleSize = sampleSize
                inPreferredConfig = config
                inJustDecodeBounds = false
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOptions)
        } catch (t: Throwable) {
            LogUtils.e(TAG, "decode error", t)
            return null
        }
    }

    private fun displayImage(bitmap: Bitmap) {
        // The coroutine runs in the fragment's lifecycleScope, so it is cancelled when that
        // lifecycle is destroyed.
        lifecycleScope.launch {
            LogUtils.i(TAG,"bitmap size= ${bitmap.byteCount}")
            withContext(Dispatchers.Main){
                // Glide's Int.MIN_VALUE size asks for the original dimensions, and disk and memory
                // caching are both off for this in-memory bitmap.
                Glide.with(binding.imageView)
                    .asBitmap()                   // 1. 强制使用 Bitmap 加载
                    .load(bitmap)
                    .override(Int.MIN_VALUE, Int.MIN_VALUE)  // 保持原始尺寸
                    .format(DecodeFormat.PREFER_RGB_565)       // 2. 使用 RGB_565 解码
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)        // 4. 跳过内存缓存
                    .into(binding.imageView)
            }
            withContext(Dispatchers.IO){
                // maxSizeKB here is 50 × 1024 = 51200.
                val scaledBitmap = compressBitmap(bitmap, 50 * 1024) ?: bitmap  // 压缩到 51200KB 以内
                LogUtils.i(TAG,"scaleBitmap size= ${scaledBitmap.byteCount}")
                // 写入文件
                val shareImageFile = ShareHelper.getShareImageFile(requireContext())
                FileOutputStream(shareImageFile).use { out ->
                    if (!scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        LogUtils.e(TAG, "displayImage: Bitmap compress failed")
                    }
                    out.flush()
                }
                // imageFile is assigned only after the stream closes, so share never sees a
                // half-written file.
                imageFile = shareImageFile
            }
        }
    }

    /**
     * ARG_IMAGE_NAME and ARG_SUMMARY_ID are the keys onRootViewReady reads from the arguments
     * bundle. The image itself does not come through arguments but from GlobalConfigHolder.
     */
    companion object {
        // 定义常量标签，用于日志记录
        private const val TAG = "ShareImageFragment"
        // 参数键：图片名称
        const val ARG_IMAGE_NAME = "imageName"
        const val ARG_SUMMARY_ID = "summaryId"
    }
}
