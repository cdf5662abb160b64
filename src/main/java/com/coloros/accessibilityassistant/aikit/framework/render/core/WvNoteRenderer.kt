/*
 * Writes a note title into the open SAX document by treating each div as its own paragraph. When a
 * div starts, it closes any open paragraph, applies an alignment taken from its class, and sets
 * size 22 and bold properties; when the div ends, it closes the alignment and the paragraph. Text
 * is passed to the inherited handleText on entry and to writeText with the node on exit. The
 * output helpers all come from HtmlConvertDocVisitor and share its handler and attr.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.core

import android.content.Context
import android.text.Layout
import com.coloros.accessibilityassistant.aikit.framework.render.entity.WVExtraNoteData
import javax.xml.transform.sax.TransformerHandler
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.xml.sax.helpers.AttributesImpl

internal class WvNoteRenderer(
    override val context: Context,
    override val authority: String,
    override val handler: TransformerHandler,
    override val attr: AttributesImpl,
    override val noteId: String,
    override val wvExtraNoteData: WVExtraNoteData
) : HtmlConvertDocVisitor(context, authority, handler, attr, noteId, wvExtraNoteData) {

    companion object {
        private const val DivTag = "div"
    }

    /**
     * Text nodes are handled on both passes: handleText on entry, then writeText with the node
     * itself on exit.
     */
    override fun head(node: Node, depth: Int) {
        if (node is TextNode) {
            handleText(node.wholeText)
        } else if (node is Element) {
            handleStartElement(node)
        }
    }

    override fun tail(node: Node, depth: Int) {
        if (node is Element) {
            handleTailElement(node)
        } else if (node is TextNode) {
            writeText(node.wholeText, node)
        }
    }

    private fun handleStartElement(node: Element) {
        val tagName = node.tagName()
        if (tagName == DivTag) {
            closeParagraph()
            // jsoup returns "" for a missing attribute, so the !! never throws, and a div without
            // a class gets no alignment.
            val classProp = node.attributes().get("class")!!
            val alignment = parseAlignment(classProp)
            if (alignment != null) {
                applyAlignment(alignment)
            }
            attr.clear()
            // In WordprocessingML, w:sz is measured in half-points, so 22 sets 11pt text.
            putProperty("w:sz", hashMapOf("w:val" to "22"))
            putProperty("w:b", hashMapOf("w:val" to "true"))
        }
    }

    private fun handleTailElement(node: Element) {
        val tagName = node.tagName()
        if (tagName == DivTag) {
            closeAlignment()
            closeParagraph()
        }
    }

    /**
     * Only an exact single class value matches; "align-center bold" maps to null, and the div then
     * keeps the default alignment.
     */
    private fun parseAlignment(name: String): Layout.Alignment? {
        return when (name) {
            "align-center" -> Layout.Alignment.ALIGN_CENTER
            "align-start" -> Layout.Alignment.ALIGN_NORMAL
            "align-end" -> Layout.Alignment.ALIGN_OPPOSITE
            else -> null
        }
    }
}
