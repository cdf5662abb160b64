/*
 * Runs the note-to-document conversion through NoteExportClient, passing an XML source URI string
 * and a destination URI string, and reduces the client's result to 0 or -1.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.core

import android.content.Context
import android.util.Log
import com.oplus.aiunit.common.client.NoteExportClient
import com.oplus.aiunit.common.result.NoteExportResult

/**
 * 这里实现笔记导出
 */
object NoteExporter {
    /**
     * 导出笔记 结果 0 成功其他失败
     * @param context 应用上下文
     * @param xmlPath  xml 文件路径
     * @param docPath 导出path
     */
    fun exportNote(context: Context, xmlPath: String, docPath: String): Int {
        // Conversions are serialized on this object. A null result or any nonzero code yields -1.
        synchronized(this) {
            Log.w("ExportUnit", "export star")
            val client = NoteExportClient(context)

            val noteExportResult: NoteExportResult? = client.process(xmlPath, docPath)
            val resultCode = noteExportResult?.resultCode
            Log.d("ExportUnit", "NoteExportClient.process resultCode = $resultCode")
            if (resultCode == 0) {
                return 0
            }
        }
        return -1
    }
}
