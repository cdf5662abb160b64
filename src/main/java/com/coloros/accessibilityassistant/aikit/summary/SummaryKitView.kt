package com.coloros.accessibilityassistant.aikit.summary

import android.content.Intent
import android.net.Uri
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.GlobalConfigHolder
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.framework.render.entity.ExportFileBean
import com.coloros.accessibilityassistant.aikit.framework.render.manager.GenerateFileManager
import com.coloros.accessibilityassistant.aikit.runtimeinterface.PanelActionListener
import fileexport.FileType
import webbridge.NativeCommand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Context
import android.util.AttributeSet
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import android.os.Bundle
import android.view.WindowManager
import com.coloros.accessibilityassistant.aikit.common.base.widgets.KitSnackBar
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.framework.render.entity.H5TranceData
import com.coloros.accessibilityassistant.aikit.framework.render.manager.WebViewRendingManager as RenderManager
import com.coloros.accessibilityassistant.aikit.summary.entity.DialogContents
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

class SummaryKitView(context: Context, attrs: AttributeSet? = null, val sceneName: String, val callPackage: String?) : BaseKitView(context, attrs) {

    /** The page renderer of this view's web page, set once the page is created. */
    var renderManager: RenderManager? = null

    /**
     * 设置页面引用
     *
     */
    class SetPageRefs(private val data: H5TranceData?, private val view: SummaryKitView) {
        operator fun invoke() {
            data?.let {
                // Null data sends no instruction.
                view.renderManager?.executeInstruction(NativeCommand.SET_PAGE_REFS.value, it)
            }
        }
    }

    /**
     * 显示提示条
     */
    class WidgetRefresh(private val snackBar: KitSnackBar) {
        operator fun invoke() {
            snackBar.show()
        }
    }

    /**
     * 弹窗退出适配
     */
    class ShowExitDialog(
        private val bundle: Bundle,
        private val view: SummaryKitView,
    ) {

        /**
         * 弹出是否退出适配的弹窗
         *
         */
        operator fun invoke() {
            // The bundle's "dialogContents" JSON supplies the title, message and button texts; if
            // parsing yields null, no dialog is shown.
            JsonUtils.fromJson(bundle.getString("dialogContents"), DialogContents::class.java)?.let {
                val builder = COUIAlertDialogBuilder(view.themedContext)
                // An overlay window type lets the dialog appear without an activity window, which
                // requires overlay permission.
                builder.setWindowType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                builder.setTitle(it.title)
                builder.setMessage(it.content)
                builder.setPositiveButton(
                    it.confirmText,
                ) { _, _ ->
                    LogUtils.info("SummaryKitView", "[showExitAdaptScreenDialog] click positive button.")
                    // 发起弹窗结果事件
                    val eventBundle = Bundle()
                    // These keys and values tell the scene's listener which dialog was confirmed;
                    // only the confirm click is reported.
                    eventBundle.putString("dialogScene", "exitAdaptScreen")
                    eventBundle.putString("clickEvent", "confirm")
                    // If no listener is registered for this scene, the confirm click is only
                    // logged.
                    SummaryKitManager.instance.getPanelEventListener(view.sceneName)
                        ?.onUserEvent(view.sceneName, "onClickDialog", eventBundle)
                }
                    .setNegativeButton(
                        it.cancelText,
                    ) { d, _ ->
                        d.dismiss()
                    }

                view.dialogDelegate = builder.show()
            }
        }
    }

    interface ContentCallback {
        fun onSuccess(jsonStr: String)
    }

    // 导出 PDF 文件的回调
    class ShareLogCallback(private val view: SummaryKitView) : GenerateFileManager.GenerateFileCallback {
        override fun onSuccess(uri: Uri?) {
            // This logs only whether the uri is non-null; a null uri is still passed to
            // openFileUri.
            LogUtils.info("SummaryKitView", "generateFileSuccess: uri is not null" + (uri != null))
            val summaryFileName = view.context.getString(R.string.share_snack_bar_save_pdf)
            view.openFileUri("application/pdf", summaryFileName, uri)
        }

        override fun onFileContent(filename: String, type: String, dataBase64: String) {
            LogUtils.info("SummaryKitView", "generateDataSuccess:")
        }

        override fun onError(error: String) {
            LogUtils.info("SummaryKitView", "error:$error")
            view.showToast(error)
        }
    }

    class ImageShareCallback(private val view: SummaryKitView) : GenerateFileManager.GenerateFileCallback {
        override fun onSuccess(uri: Uri?) {
            LogUtils.info("SummaryKitView", "generateFileSuccess")
        }

        override fun onError(error: String) {
            LogUtils.info("SummaryKitView", "generateFileFailed:$error")
            // The export helper is dismissed with no follow-up action before the error toast.
            view.exportHelper?.dismissWithMinDelay {}
            view.showToast(error)
        }

        override fun onFileContent(filename: String, type: String, dataBase64: String) {
            // Only lengths are logged, never the file name or image data.
            LogUtils.debug("SummaryKitView", "generateDataSuccess: type= $type filename= ${filename.length} dataBase64.length= ${dataBase64.length}")
            // The Base64 image data is passed through GlobalConfigHolder under "imageUrl"; the
            // intent carries only the file name and summary id.
            GlobalConfigHolder.put2("imageUrl", dataBase64, true)
            val containerActivity = view.eventListener?.containerActivity
            val shareImageIntent =
                Intent(containerActivity, ShareImageActivity::class.java).apply {
                    putExtra("imageName", filename)
                    putExtra("summaryId", view.viewModel?.getSummaryId())
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
            // The activity is started only after the export helper has dismissed, and the null
            // check sits inside the callback so the dismissal still happens when there is no
            // container activity.
            view.exportHelper?.dismissWithMinDelay {
                if (containerActivity == null) {
                    LogUtils.debug("SummaryKitView", "generateDataSuccess: containerActivity is null")
                    return@dismissWithMinDelay
                }
                containerActivity.startActivity(shareImageIntent)
            }
        }
    }

    /**
     * 分享时获取页面内容的回调
     */
    class ShareDialogSuccessCallback(private val view: SummaryKitView) : ContentCallback {
        override fun onSuccess(jsonStr: String) {
            view.lifecycleScope?.launch {
                val summaryObj = view.viewModel?.summarize()
                val themeInfo = summaryObj?.title
                LogUtils.info("SummaryKitView", "showShareDialog: getPageContent jsonStr= ${jsonStr.length} themeInfo=${themeInfo?.length}")
                view.viewModel?.getShareLink(jsonStr, themeInfo)
                // The callback is cleared once the share link is requested, so it fires once; it
                // is not cleared if lifecycleScope is null.
                view.contentCallback = null
            }
        }
    }

    class PositionWordSuccessCallback(private val view: SummaryKitView) : ContentCallback {
        override fun onSuccess(jsonStr: String) {
            view.lifecycleScope?.launch {
                val summaryObj = view.viewModel?.summarize()
                // Unlike the share path, a missing title becomes an empty string here.
                val themeInfo = summaryObj?.title ?: ""
                LogUtils.log("SummaryKitView", "POSITION_WORD: getPageContent jsonStr= ${jsonStr.length} themeInfo=${themeInfo.length}")
                view.viewModel?.exportWordToDocument2(themeInfo, jsonStr)
                // The callback is cleared after the export call, making it one-shot like the share
                // callback.
                view.contentCallback = null
            }
        }
    }

    private fun exportPdf(view: SummaryKitView, fileName: String) {
        val fileBean = ExportFileBean(fileName, FileType.PDF.type)
        view.renderManager?.executeInstruction(NativeCommand.EXPORT_FILE.value, fileBean)
    }

    private fun exportImage(view: SummaryKitView, fileName: String?) {
        val fileBean = ExportFileBean(fileName, FileType.IMG.type)
        view.renderManager?.executeInstruction(NativeCommand.EXPORT_FILE.value, fileBean)
    }

    private suspend fun closeDelay(eventObserver: PanelActionListener) {
        delay(200L)
        eventObserver.onCloseClick()
    }

    private suspend fun hideThenShow(view: SummaryKitView) {
        view.animateButtonAlpha(false)
        // The panel fades in only after this pause following the button fade-out.
        delay(317L)
        view.animatePanelAlpha(true)
    }

    private suspend fun loadThemesAndApply(view: SummaryKitView) {
        // Themes load on Dispatchers.Default; setThemes runs back on the caller's context.
        val list = withContext(Dispatchers.Default) {
            loadThemes(view)
        }
        view.translateParams?.setThemes(list)
    }

    private suspend fun loadThemes(view: SummaryKitView): ArrayList<Any> {
        val allThemeInfo = view.viewModel?.getAllThemeInfo()
        val supportList = arrayListOf<Any>()
        // With no theme info, an empty list is returned, so setThemes still gets called.
        if (allThemeInfo == null) {
            return supportList
        }
        allThemeInfo.let {
            it.forEach { item ->
                val supportTheme = item.convertToSupportTheme()
                supportList.add(supportTheme)
            }
        }
        return supportList
    }
}
