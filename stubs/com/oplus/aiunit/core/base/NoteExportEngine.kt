package com.oplus.aiunit.core.base

import com.oplus.aiunit.common.slot.ExportOutputSlot
import com.oplus.aiunit.core.protocol.common.ErrorCode
import org.json.JSONObject
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Stand-in for the AI Unit platform's "note_export_doc" capability: turns a note's XML into a Word
 * document (one paragraph per text line of the XML) at the given path; result code 0 on success.
 */
internal object NoteExportEngine {
    fun process(input: FrameInputSlot, output: FrameOutputSlot): ErrorCode {
        val xml = AIUnitEngine.readFile(input.getCustomParam("export_xml_path"))
        val target = input.getCustomParam("export_file_name")
        if (xml == null || target.isNullOrEmpty()) {
            (output as? ExportOutputSlot)?.resultCode = ErrorCode.kErrorInvalidParam.value()
            output.jsonResult = AIUnitEngine.failure(ErrorCode.kErrorInvalidParam, "no xml or target")
            return ErrorCode.kErrorInvalidParam
        }
        val lines = xml.replace(Regex("<br\\s*/?>|</(p|div|li|h\\d)>"), "\n").replace(Regex("<[^>]*>"), "")
            .lines().map { it.trim() }.filter { it.isNotEmpty() }
        writeDocx(File(target), lines)
        (output as? ExportOutputSlot)?.resultCode = ErrorCode.kErrorNone.value()
        output.jsonResult = JSONObject().put("code", 0).put("path", target).put("paragraphs", lines.size).toString()
        return ErrorCode.kErrorNone
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun writeDocx(file: File, paragraphs: List<String>) {
        file.parentFile?.mkdirs()
        val body = paragraphs.joinToString("") { "<w:p><w:r><w:t xml:space=\"preserve\">${escape(it)}</w:t></w:r></w:p>" }
        val parts = linkedMapOf(
            "[Content_Types].xml" to "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">" +
                "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>" +
                "<Default Extension=\"xml\" ContentType=\"application/xml\"/>" +
                "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>",
            "_rels/.rels" to "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">" +
                "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>",
            "word/document.xml" to "<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">" +
                "<w:body>$body</w:body></w:document>"
        )
        ZipOutputStream(file.outputStream()).use { zip ->
            parts.forEach { (name, content) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(content.toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
        }
    }
}
