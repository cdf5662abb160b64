/*
 * Exports HTML content to a Word document in two stages and reports the outcome through
 * ExportListener. First, HtmlUtils builds the HTML and ExportFileUtil saves it under a cache
 * subdirectory named after kitName. Second, only when that save succeeds, DocExportUtil converts
 * the saved file and its callback is forwarded to the listener. A failed save reports an error
 * with a null code, and a failed conversion passes its error code through.
 */
package notes

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.coloros.accessibilityassistant.aikit.common.utils.Base64Utils
import com.coloros.accessibilityassistant.aikit.common.utils.ExportFileUtil
import com.coloros.accessibilityassistant.aikit.common.utils.HtmlUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.framework.render.core.DocExportUtil
import java.io.File

class WordExporter(private val context: Context) {
    companion object {
        private const val TAG = "ExportToWordUtil"
    }

    interface ExportListener {
        fun onSuccess(uri: Uri?)
        fun onError(errCode: Int?, message: String)
    }

    /**
     * 导出到Word
     */
    fun exportToWord(kitName: String, title: String, headHTML: String, content: String, listener: ExportListener) {
        val htmlContent = HtmlUtils.buildHtml(content, headHTML)
        LogUtils.i(TAG, "exportWordToDocument: htmlContent= ${htmlContent?.length}")
        // Slashes are replaced so a title cannot add path segments: title "a/b" with kit "k" gives
        // "a_b_k.html".
        val htmlFile = "${title}_${kitName}.html".replace("/", "_")
        val file = File(context.cacheDir, kitName)
        file.mkdirs()
        val saveSuccess = ExportFileUtil.saveHtml(htmlContent, htmlFile, file.path)
        val baseName = "${title}_${kitName}".replace("/", "_")
        // This unique .docx name is used only in the log lines below and is not passed to the
        // conversion.
        val docFileName = ExportFileUtil.getUniqueFileName(context, baseName, ".docx", Environment.DIRECTORY_DOCUMENTS)
        // Names are logged Base64-encoded rather than as plain text.
        LogUtils.d(TAG, "exportWordToDocument: baseName= ${Base64Utils.encodeToBase64String(baseName)}" +
                " docName= ${Base64Utils.encodeToBase64String(docFileName)}")
        if (saveSuccess) {
            // The converter receives only the HTML file name and its folder, so the two must match
            // what saveHtml was given.
            DocExportUtil.exportDoc(context, htmlFile, file.path, object : DocExportUtil.ExportCallback {
                override fun onSuccess(filePath: String, uri: Uri?) {
                    listener.onSuccess(uri)
                    LogUtils.d(TAG, "export word success . ${Base64Utils.encodeToBase64String("filePath= $filePath" +
                            " docName= $docFileName uri= $uri")}")
                }

                override fun onFailure(errorCode: Int) {
                    LogUtils.i(TAG, "errorCode : $errorCode")
                    listener.onError(errorCode, "export word document failed,errCode:$errorCode")
                }
            })
        } else {
            listener.onError(null, "save html document failed")
        }
    }

}
