/*
 * Reassembles a file that the web page streams to native code as a series of JSON status messages.
 * A start message clears the shared buffer, and each generating message appends its data chunk. A
 * complete message picks a MIME type from the file type and then takes one of two paths: it either
 * saves the buffered text through PdfFileSaver and reports the resulting Uri, or passes the raw
 * buffered string to the callback. Messages must arrive in order, because the only state they
 * share is the buffer. Outcomes are delivered only after setCallback has been called.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.manager

import android.content.Context
import android.net.Uri
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PdfFileSaver
import com.coloros.accessibilityassistant.aikit.framework.render.entity.H5ExportPDFBean
import fileexport.FileType

/**
 * One instance holds one buffer, so two files streamed at the same time would have their chunks
 * mixed together.
 */
class GenerateFileManager(private val context: Context) {
    private var callback: GenerateFileCallback? = null
    /**
     * Chunks are concatenated with no separator. Only a start message clears the buffer; a
     * complete or failed message leaves its content in place until the next start.
     */
    private val contentBuffer = StringBuilder()
    /**
     * Stays false until setCallback runs, and setCallback itself defaults the flag to true.
     */
    private var useFileUri = false

    fun handleMessage(message: String?) {
        // If parsing yields null, the message is ignored and no callback fires.
        JsonUtils.fromJson(message, H5ExportPDFBean::class.java)
            ?.apply {
                when (status) {
                    H5_GENERATE_START -> {
                        LogUtils.info(TAG, "start generate file")
                        contentBuffer.clear()
                    }
                    H5_GENERATING -> {
                        LogUtils.info(TAG, "generating file")
                        contentBuffer.append(data)
                    }
                    H5_GENERATE_COMPLETE -> {
                        LogUtils.info(TAG, "stop generate file")
                        // File types that match none of the branches fall back to the PDF MIME
                        // type. For example, a filetype equal to FileType.EXCEL.type selects the
                        // spreadsheetml MIME type.
                        val mimeType = when (filetype) {
                            FileType.PDF.type -> "application/pdf"
                            FileType.EXCEL.type -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                            FileType.IMG.type -> "image/png"
                            FileType.WORD.type -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                            else -> "application/pdf"
                        }
                        // true means native code writes the file and reports only its location;
                        // false hands the whole buffered string and the filename to the callback.
                        if (useFileUri) {
                            val uri = PdfFileSaver.saveBase64AsPdf(
                                context,
                                mimeType,
                                contentBuffer.toString(),
                                filename
                            )
                            // The Uri parameter is nullable, so onSuccess receives whatever the
                            // saver returns, null included.
                            callback?.onSuccess(uri)
                        } else {
                            callback?.onFileContent(
                                filename,
                                filetype,
                                contentBuffer.toString()
                            )
                        }
                    }
                    H5_GENERATE_FAILED -> {
                        callback?.onError("generate file failed")
                    }

                    else -> {
                        callback?.onError("unknown error")
                    }
                }
            } ?: return

    }

    /**
     * The flag is written before the callback, and both are plain fields, so a later call replaces
     * the earlier choice.
     */
    fun setCallback(callback: GenerateFileCallback, useFileUri: Boolean = true) {
        this.useFileUri = useFileUri
        this.callback = callback
    }

    /**
     * Each complete message leads to exactly one of onSuccess or onFileContent, and a failed or
     * unknown status leads to onError.
     */
    interface GenerateFileCallback {
        fun onSuccess(fileUri: Uri?)
        fun onFileContent(filename: String, filetype: String, fileContent: String)
        fun onError(error: String)
    }

    private companion object {
        private const val TAG: String = "GenerateFileManager"

        /**
         * These values must match the status numbers the page sends: 0 start, 1 chunk, 2 complete,
         * 3 failed.
         */
        private const val H5_GENERATE_START: Int = 0

        private const val H5_GENERATING: Int = 1

        private const val H5_GENERATE_COMPLETE: Int = 2

        private const val H5_GENERATE_FAILED: Int = 3
    }
}
