/*
 * Writes a note to an XML file in WordprocessingML form through a SAX TransformerHandler.
 * createXml creates the handler, the output file and a fresh attribute set, then opens w:document
 * and w:body. renderNote then streams the note into that body by running jsoup traversals with two
 * visitors: the title through WvNoteRenderer and the HTML body through HtmlConvertDocVisitor. Both
 * visitors receive the object-wide handler and attr, so createXml must assign them before
 * renderNote runs, and each call to createXml replaces them.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.core

import android.content.Context
import android.util.Log
import com.coloros.accessibilityassistant.aikit.framework.render.entity.ExportNoteData
import java.io.File
import java.io.FileOutputStream
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerConfigurationException
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.TransformerFactoryConfigurationError
import javax.xml.transform.sax.SAXTransformerFactory
import javax.xml.transform.sax.TransformerHandler
import javax.xml.transform.stream.StreamResult
import notes.NotesFileUtil
import org.xml.sax.helpers.AttributesImpl
import org.jsoup.Jsoup as HtmlParser
import org.jsoup.select.NodeTraversor as NodeTraverser

object SaxManager {
    private const val Tag = "SaxManager"

    /**
     * Reading either lateinit field before createXml has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var handler : TransformerHandler
    lateinit var attr: AttributesImpl

    /**
     * Clears attr first, so earlier attributes never leak into the new set. Each entry is added
     * with its key as the qualified name and empty URI, local name and type. For example, {"w:val"
     * to "22"} yields the single attribute w:val="22", and a null map leaves attr empty.
     */
    @JvmStatic
    fun fillAttributes(attr :AttributesImpl, map :HashMap<String, String>?){
        attr.clear()
        if (map ==null){
            return
        }
        map.forEach { (t, u) -> attr.addAttribute("","",t,"", u) }
    }

    /**
     * The title is traversed from the parsed document root, but the body is traversed from
     * doc.body() only. Nothing is written when wvExtraData is null or both strings are empty.
     */
    private fun renderNote(context: Context ,exportNoteData: ExportNoteData, authority: String) {
        val wvExtraData = exportNoteData.wvExtraData
        if (wvExtraData != null) {
            val rawTitle = wvExtraData.rawTitle
            if (!rawTitle.isNullOrEmpty()) {
                val doc = HtmlParser.parse(rawTitle)
                val cv = WvNoteRenderer(context, authority, handler, attr, exportNoteData.localId, wvExtraData)
                NodeTraverser.traverse(cv, doc)
            }
            // Drops attributes left over from the title pass so that the first body element does
            // not inherit them.
            attr.clear()
            val htmlContent = wvExtraData.htmlContent
            if (!htmlContent.isNullOrEmpty()) {
                val doc = HtmlParser.parse(htmlContent)
                val cv = HtmlConvertDocVisitor(context, authority, handler, attr, exportNoteData.localId, wvExtraData)
                NodeTraverser.traverse(cv, doc.body())
            }
        }
    }

    /**
     * Returns the written file's path, or "" after a transformer error. Exceptions outside the
     * three caught types, such as a failure to open the file, propagate to the caller, and the
     * stream is still closed.
     */
    fun createXml(context: Context, note: ExportNoteData,filePath: String?, authority: String): String {
        var out: FileOutputStream? = null
        try {
            val tf = TransformerFactory.newInstance() as SAXTransformerFactory
            handler = tf.newTransformerHandler()
            val transformer = handler.transformer
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16")
            transformer.setOutputProperty(OutputKeys.INDENT, "yes")
            // Without filePath, the file is named after the current millisecond time inside the
            // notes directory's xml/ subfolder.
            val outFile = File(filePath?: NotesFileUtil.getNotesDirectory() + "xml/"+ System.currentTimeMillis()+".xml")
            if(!outFile.parentFile.exists()){
                outFile.parentFile.mkdirs()
            }
            out = FileOutputStream(outFile)
            val result = StreamResult(out)
            handler.setResult(result)
            handler.startDocument()
            attr = AttributesImpl()
            // The w and r prefixes are declared as plain attributes on the root element, and every
            // element name below uses them.
            fillAttributes(attr, hashMapOf("xmlns:w" to "http://schemas.openxmlformats.org/wordprocessingml/2006/main",
                "xmlns:r" to "http://schemas.openxmlformats.org/officeDocument/2006/relationships"))
            handler.startElement("","","w:document",attr)
            attr.clear()
            handler.startElement("","","w:body",attr)
            // Must run between the w:body start and end events so that all note content nests
            // inside the body.
            renderNote(context, note, authority)
            handler.endElement("","","w:body")
            handler.endElement("","","w:document")
            handler.endDocument()
            return outFile.path
        } catch (e: TransformerFactoryConfigurationError) {
            Log.d(
                Tag,
                "create xml failed, reason[TransformerFactoryConfigurationError: " + e.message + "]"
            )
        } catch (e: TransformerConfigurationException) {
            Log.d(
                Tag,
                "create xml failed, reason[TransformerConfigurationException: " + e.message + "]"
            )
        } catch (e: TransformerException) {
            Log.d(Tag, "create xml failed, reason[TransformerException: " + e.message + "]")
        } finally {
            out?.close()
        }

        // An empty string is the failure result; callers must check for it.
        return ""
    }
}
