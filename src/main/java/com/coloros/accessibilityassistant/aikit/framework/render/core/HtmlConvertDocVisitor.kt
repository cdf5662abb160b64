package com.coloros.accessibilityassistant.aikit.framework.render.core

import android.content.Context
import android.text.Layout
import android.util.Log
import com.coloros.accessibilityassistant.aikit.framework.render.entity.WVExtraNoteData
import com.coloros.accessibilityassistant.aikit.framework.render.utils.CssParser
import notes.ElementUtils
import org.jsoup.Jsoup
import org.jsoup.nodes.Attributes
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.select.NodeVisitor
import org.xml.sax.helpers.AttributesImpl
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.xml.transform.sax.TransformerHandler

/**
 * HTML to DOCX conversion visitor.
 * Converts rich-text HTML into WordprocessingML structures.
 */
internal open class HtmlConvertDocVisitor(
    open val context: Context,
    open val authority: String,
    open val handler: TransformerHandler,
    open val attr: AttributesImpl,
    open val noteId: String,
    open val wvExtraNoteData: WVExtraNoteData,
) : NodeVisitor {

    companion object {
        const val TAG = "HtmlConvertDocVisitor_WORD_TAG"
        private const val LOG_TAG = "HtmlConvertDocVisitor"

        private const val FORMAT_TEXT = "w:t"
        private const val FORMAT_NUM_ORI = "decimal"
        private const val FORMAT_NUM_CHECKBOX = "checkbox"
        private const val FORMAT_NUM_BULLET = "bullet"

        private const val PREFIX_WORD = "w:"

        private const val NUMBER_STYLE_DEFAULT_VALUE = "0"
        private const val NUMBER_STYLE_START_VALUE = "1"
        private const val NUMBER_STYLE_MIDDLE_VALUE = "2"
        private const val DESCRIPTION_MARK = "\uFEFF"

        private const val BOUNDING_STYLE_TYPE_SINGLE = "single"
        private const val BOUNDING_COLOR_DEFAULT_VALUE = "00FF66"
        private const val BOUNDING_DEFAULT_VALUE_X = "10"
        private const val BOUNDING_DEFAULT_VALUE_Y = "1"
    }

    // Paragraph and run state.
    private var inParagraph = false
    private var inParagraphProps = false
    private var inParagraphBorder = false
    private var inRun = false
    private var inRunProps = false
    private var inHyperlink = false
    private var inNumbering = false
    private var inNumberData = false

    // List state flags.
    private var isDivProcessing = false
    private var isOLProcessing = false
    private var isULProcessing = false
    private var inQuote = false
    private var isAlignmentProcessing = false
    private var inHyperText = false
    private var isCheckBoxGroupProcessing = false
    private var isCheckBoxItemProcessing = false
    private var isCheckBoxTextProcessing = false
    private var isListItemProcessing = false

    // Tracks whether the current list item produced text.
    private var listItemHasText = false
    private var inMediaAttachment = false

    // Line break handling.
    private var pendingBreaks = 0
    private var plainTextMode = true

    // Pending run properties to materialize when text is emitted.
    private val pendingProperties = LinkedHashMap<String, HashMap<String, String>>()

    // CSS parsing patterns, created lazily.

    private val lazyColor = lazy {
        Pattern.compile("""color\s*:\s*#?([0-9a-fA-F]{1,6})""", Pattern.CASE_INSENSITIVE)
    }

    private val lazyFontSize = lazy {
        Pattern.compile("""font-size\s*:\s*([^;]+)""", Pattern.CASE_INSENSITIVE)
    }

    private val lazyAlignment = lazy {
        // Only start, center and end are recognized.
        Pattern.compile("""text-align\s*:\s*(start|center|end)""", Pattern.CASE_INSENSITIVE)
    }


    private val colorPattern: Pattern
        get() = lazyColor.value


    private val fontSizePattern: Pattern
        get() = lazyFontSize.value

    private val alignmentPattern: Pattern
        get() = lazyAlignment.value

    /**
     * jsoup calls head before a node's children and tail after them. A text node opens its run and
     * run properties here and gets its w:t and closing run in tail, so the two halves must stay
     * paired.
     */
    override fun head(node: Node, depth: Int) {
        when (node) {
            is org.jsoup.nodes.TextNode -> {
                val parentElem = node.parent() as Element
                val parentTag = parentElem.tagName()
                // isHeading is true only when the direct parent is h1–h4. isHeadingText is false
                // when any ancestor within seven levels is a heading, which suppresses the default
                // w:sz.
                val isInHeadExist = isHeadingTag(parentTag)
                val isInHeadExistOutElement = !isInHeading(parentElem)
                // With a direct heading parent, pending run properties are not flushed and a bare
                // run is opened, so the text takes its look from the paragraph's pStyle.
                handleText(node.wholeText, isInHeadExist, isInHeadExistOutElement)
            }
            is Element -> {
                handleStartElement(element = node)
            }

            else -> {}
        }
    }

    override fun tail(node: Node, depth: Int) {
        if (node is Element) {
            handleTailElement(node)
        } else if (node is TextNode) {
            writeText(node.wholeText, node)
        }
    }

    /**
     * Determines whether the provided string is a heading-level element (h1-h4).
     *
     * @param str the string representing an HTML tag
     * @return true if the string is a heading tag, false otherwise
     */
    private fun isHeadingTag(str: String): Boolean {
        val elesSet = setOf("h1", "h2", "h3", "h4")
        return elesSet.contains(str.lowercase(Locale.ROOT))
    }

    /**
     * Returns true when the element or one of its closest ancestors (up to 7 levels) is a heading.
     */
    private fun isInHeading(element: Element?): Boolean {
        var current = element
        var level = 0
        while (current != null && level < 7) {
            if (listOf("h1", "h2", "h3", "h4").contains(current.tagName())) {
                return true
            }
            current = current.parent()
            level++
        }
        return false
    }

    /**
     * Processes textual content and writes it to the Word document.
     * Manages hyperlink detection and applies pending formatting properties.
     * Ensures proper run structure for both formatted and plain text.
     *
     * @param text the text content to process
     */
    protected fun handleText(text: String, isHeading: Boolean = false, isHeadingText: Boolean = true) {
        // Breaks counted in plain-text mode are written as their own run before this text's run
        // opens, keeping them in document order.
        flushBreaks()
        // Plain-text mode holds only outside div, ul and ol. Inside them a br is written at once
        // instead of counted.
        setPlainText(!isDivProcessing && !isULProcessing && !isOLProcessing)

        // Handle hyperlinks when inside hyperlink context.
        if (!inHyperText) {
            if (isDivProcessing) {
                // Treat text listed in the page result URLs as a hyperlink.
                val pageResultUrl = wvExtraNoteData.pageResultUrl
                // Text matched by pageResultUrl.contains becomes a hyperlink whose target and
                // anchor are the text itself. The link stays open until closeHyperlink runs at the
                // end of an a element or of the div.
                if (pageResultUrl != null && pageResultUrl.contains(text)) {
                    startHyperlink(text)
                }
            }
        } else {
            // Inside a hyperlink context the text is treated as the hyperlink.
            startHyperlink(text)
        }
        // Only apply default font size if w:sz property is not already specified.
        val shouldApplyDefaultSize = !pendingProperties.keys.contains("w:sz") && isHeadingText
        // Apply default font size when a run will be created or when pending properties are flushed.
        if (shouldApplyDefaultSize) {
            putProperty("w:sz", hashMapOf("w:val" to "14"))
        }
        if (!isHeading) {
            // If not in heading context, handle paragraph and run properties.
            if (!flushPendingProperties()) {
                startRun()
            }
        } else {
            startRun()
        }

        // Clean up temporary font size if added.
        if (shouldApplyDefaultSize) {
            removeProperty("w:sz")
        }
    }

    /**
     * Marks the start of a hyperlink element.
     *
     * @param linkUrl the URL associated with the hyperlink
     */
    protected fun startHyperlink(linkUrl: String) {
        // Only one w:hyperlink is open at a time. Further text in the same scope lands inside the
        // existing one.
        if (inHyperlink) return
        inHyperlink = true

        // A hyperlink needs an open paragraph.
        startParagraph()
        attr.clear()

        val attrsMap = hashMapOf(
            "${PREFIX_WORD}val" to linkUrl,
            "${PREFIX_WORD}anchor" to linkUrl
        )
        ElementUtils.addAttributes(attr, attrsMap)
        val attrValue = hashMapOf(
            "${PREFIX_WORD}val" to linkUrl,
            "${PREFIX_WORD}anchor" to linkUrl
        ).entries.joinToString("") { " ${it.key}=${it.value}" }
        Log.d(TAG, "<" + PREFIX_WORD + "hyperlink" + attrValue + ">")
        handler.startElement("", "", PREFIX_WORD + "hyperlink", attr)
        attr.clear()

        // Default hyperlink styles to ensure underline and color.
        putProperty("${PREFIX_WORD}color", hashMapOf("${PREFIX_WORD}val" to "0000FF"))
        putProperty(
            "${PREFIX_WORD}u",
            hashMapOf("${PREFIX_WORD}color" to "auto", "${PREFIX_WORD}val" to "single")
        )
    }

    /**
     * Records a pending property to be applied to the next run.
     *
     * @param tagName property name (including prefix)
     * @param map attribute map for the property
     */
    protected fun putProperty(tagName: String, map: HashMap<String, String>) {
        // Properties are keyed by element name, so a later put replaces an earlier one. The
        // LinkedHashMap's insertion order is the order the children appear in w:rPr.
        pendingProperties[tagName] = map
    }


    /**
     * Handles the opening tags of various HTML elements by mapping them to corresponding processing logic.
     *
     * @param element the element to process
     */
    private fun handleStartElement(element: Element) {
        val qName = element.tagName()
        // A block start absorbs one counted break, since the new paragraph already starts a new
        // line, and then writes the rest. Example: three br followed by a div write one run with
        // two newlines.
        if (isBlockTag(qName)) {
            decrementBreaks()
            setPlainText(false)
        }
        when (qName) {
            "a" -> {
                if (!inHyperText) {
                    inHyperText = true
                }
            }
            "ul" -> {
                val attrs = element.attributes()
                startUnorderedList(attrs, element)
            }
            "ol" -> {
                handleOrderedList(node = element)
            }
            "li" -> {
                // toString gives the outer HTML of the whole item, so a heading anywhere inside
                // the li sets the level.
                val elementString = element.toString()
                val headingLevel = headingLevel(elementString)
                when {
                    isOLProcessing -> {
                        handleCheckboxItem(
                            numFormat = FORMAT_NUM_ORI,
                            level = NUMBER_STYLE_DEFAULT_VALUE,
                            heading = headingLevel,
                            element = element
                        )
                    }
                    isULProcessing -> {
                        val className = element.attributes().get("class")
                        var bulletLevel = getBulletLevel(className)
                        element.parent()?.let {
                            // matchesListStyle checks every ul in the parent's HTML, nested ones
                            // included. A match flattens the item to level 0.
                            if (matchesListStyle(it.toString(), "list-style-line"))
                                bulletLevel = NUMBER_STYLE_DEFAULT_VALUE
                        }
                        // Unordered list item
                        handleCheckboxItem(
                            numFormat = FORMAT_NUM_BULLET,
                            level = bulletLevel,
                            heading = headingLevel,
                            element = element
                        )
                    }
                }
            }
            "br" -> {
                // In plain-text mode breaks are counted and written before the next text.
                // Otherwise appendLineBreak writes one now, but drops it inside alignment, list
                // and checkbox-group scopes.
                if (plainTextMode) incrementBreaks() else {
                    appendLineBreak()
                }
            }
            "div" -> {
                isDivProcessing = true
                val attrs = element.attributes()
                handleDiv(attrs, element)
            }
            "h1", "h2", "h3", "h4" -> {
                val attrs = element.parent()
                // A heading inside a list item gets no paragraph of its own. The li path already
                // wrote its pStyle through headingLevel.
                if (attrs?.tagName() != "li")
                    startStyledParagraph(element.attributes(), mapHeadingStyle(qName))
                else
                    return
            }
            "strong", "b" -> putProperty("w:b", hashMapOf("w:val" to "true"))
            "i" -> putProperty("w:i", hashMapOf("w:val" to "true"))
            "s" -> putProperty("w:strike", hashMapOf("w:val" to "true"))
            "u" -> putProperty(
                "w:u", hashMapOf(
                    "w:color" to "000000",
                    "w:val" to "single"
                )
            )
            "img" -> { // icon img
                if (inMediaAttachment) {
                    handleImage(element.attributes())
                }
            }
            "input" -> {
                handleInput(element.attributes(), element)
            }
            "span" -> {
                handleSpan(element.attributes(), element)
            }
            "label" -> { // for checkbox-text
                handleLabel(element.attributes())
            }
            else -> Log.d(LOG_TAG, "handleHeadElement, no processing:$qName")
        }
    }

    /**
     * Writes a line break outside of alignment, list and checkbox group scopes.
     */
    private fun appendLineBreak() {
        if (!isAlignmentProcessing && !isULProcessing && !isOLProcessing && !isCheckBoxGroupProcessing) {
            appendNewlines(1)
        }
    }

    /**
     * Applies the color and font size of a <span> style to the pending run properties.
     *
     * @param attrs the <span> attributes
     * @param element the <span> element
     */
    private fun handleSpan(attrs: Attributes, element: Element) {
        val style = attrs.get("style")
        if (style.isNotEmpty()) {
            val colorMatcher = colorPattern.matcher(style)
            if (colorMatcher.find()) {
                // Left-pad the color value to six digits with zeros.
                val color = String.format("%6s", colorMatcher.group(1)).replace(" ", "0")
                Log.d(TAG, "wordColorMatcher:$color")
                putProperty("w:color", hashMapOf("w:val" to color))
                // Inside <u>, the underline takes the span color instead of the black that u sets.
                if (element.parent()?.tagName() == "u") {
                    putProperty("w:u", hashMapOf("w:color" to color, "w:val" to "single"))
                }
            }
            parseFontSize(style)?.let {
                // Size is relative to the default of 14 used by handleText. Example:
                // font-size:1.5em gives 1.5 × 14 = 21.0, written as "21.0".
                putProperty("w:sz", hashMapOf("w:val" to (it * 14).toString()))
            }
        }
    }

    /**
     * Starts a checkbox list item for a checkbox <input> inside a checkbox group.
     *
     * @param attrs the <input> attributes
     * @param node the <input> element
     */
    private fun handleInput(attrs: Attributes, node: Node) {
        if (isCheckBoxGroupProcessing && attrs.get("type") == "checkbox") {
            isCheckBoxItemProcessing = true
            // Checked boxes use the "checkfinish" format and others "uncheck", both at level 0.
            val isChecked = attrs.hasKey("checked")
            val headingLevel = headingLevel(node.toString())
            if (isChecked) {
                handleCheckboxItem("checkfinish", NUMBER_STYLE_DEFAULT_VALUE, headingLevel, node)
            } else {
                handleCheckboxItem("uncheck", NUMBER_STYLE_DEFAULT_VALUE, headingLevel, node)
            }
        }
    }

    /**
     * Marks the checkbox-text label of the current checkbox item.
     *
     * @param attrs the <label> attributes
     */
    private fun handleLabel(attrs: Attributes) {
        if (isCheckBoxItemProcessing && attrs.get("class") == "checkbox-text") {
            isCheckBoxTextProcessing = true
        }
    }

    /**
     * Writes a text node and closes the current run.
     *
     * @param text the collected text content
     * @param node the originating text node
     */
    protected fun writeText(text: String, node: Node? = null) {

        // Any text node counts, including whitespace-only ones, so such an item skips the empty
        // placeholder in closeListItem.
        if (isListItemProcessing) {
            listItemHasText = true
        }

        attr.clear()
        Log.d(TAG, "<$FORMAT_TEXT>textLength:${text.length}</$FORMAT_TEXT>")
        var output = text
        if (node != null) {
            val parent = node.parent()
            // Text directly inside code gets a trailing space.
            if (parent is Element && parent.tagName() == "code") {
                output += " "
            }
        }
        ElementUtils.writeTextElement(handler, attr, FORMAT_TEXT, output)
        // Every w:t is followed by closing its run. The next text opens a new run with whatever
        // properties are pending at that moment.
        closeRun()
    }

    /**
     * Begins a list item handler for checkboxes-backed bullets or numbered lists
     * and writes required properties.
     *
     * @param numFormat the number format type to apply
     * @param level  the indentation level as a string
     * @param heading the optional heading style
     * @param element  the originating HTML element
     */
    private fun handleCheckboxItem(numFormat: String, level: String, heading: String?, element: Node?) {
        // Only create list formatting if we're in a list (OL/UL/checkbox group)
        if (!isULProcessing && !isOLProcessing && !isCheckBoxGroupProcessing) {
            // Not inside a list: nothing to write.
            return
        }

        isListItemProcessing = true
        // w:numberData opens before the item's paragraph. closeNumberData closes the paragraph
        // first, so the w:p nests inside it.
        startNumberData(level)
        writeNumFormat(numFormat)

        // Check if indent class exists
        val indentClass = element?.attributes()?.get("class")
        val hasIndent = isIndentClass(indentClass)

        // Paragraph properties are written only when needed. They still precede every run of the
        // item, because the li head is visited before its text.
        if (hasIndent || heading != null) {
            startParagraphProps()
            if (heading != null) {
                attr.clear()
                ElementUtils.writeElement(
                    handler,
                    attr,
                    "${PREFIX_WORD}pStyle",
                    hashMapOf("${PREFIX_WORD}val" to heading)
                )
            }
            if (element != null && indentClass != null && isIndentClass(indentClass)) {
                writeIndent(indentClass)
            }
            closeParagraphProps()
        }
    }

    /**
     * Closes the current paragraph and opens a new one with [styleId] as the paragraph style.
     *
     * @param mapAttrs derived map attributes for properties
     * @param styleId the paragraph style identifier
     */
    private fun startStyledParagraph(mapAttrs: Attributes, styleId: String) {
        // A heading always starts a fresh paragraph. Its jc, ind and pStyle go into w:pPr in that
        // order.
        closeParagraph()
        startParagraphProps()

        // Apply alignment from the style attribute.
        val style = mapAttrs.get("style")
        if (style.isNotEmpty()) {
            val parsedAlignment = parseAlignment(style)
            if (parsedAlignment != null) {
                // jc is written directly rather than through applyAlignment, so headings never
                // touch isAlignmentProcessing.
                val alignmentToString = ElementUtils.alignmentToString(parsedAlignment)
                val attrsMap = hashMapOf("${PREFIX_WORD}val" to alignmentToString)
                Log.d(
                    TAG,
                    "<${PREFIX_WORD}jc ${attrsMap.entries.joinToString("") { " ${it.key}=${it.value}" }}/>"
                )
                attr.clear()
                ElementUtils.writeElement(handler, attr, "${PREFIX_WORD}jc", hashMapOf("${PREFIX_WORD}val" to alignmentToString))
            }
        }
        val classValue = mapAttrs.get("class")
        if (isIndentClass(classValue)) {
            writeIndent(classValue)
        }
        attr.clear()
        ElementUtils.writeElement(
            handler,
            attr,
            "${PREFIX_WORD}pStyle",
            hashMapOf("${PREFIX_WORD}val" to styleId)
        )
        closeParagraphProps()
    }

    /**
     * Handles the <div> open tag.
     *
     * @param element the <div> element
     */
    private fun handleDiv(attrs: Attributes, element: Element) {
        // Every div starts a new paragraph whose w:pPr collects alignment, indent and border.
        closeParagraph()
        startParagraphProps()
        //Set alignment
        val style = attrs.get("style")
        if (style.isNotEmpty()) {
            val parsedAlignment = parseAlignment(style)
            if (parsedAlignment != null) {
                applyAlignment(parsedAlignment)
            }
        }

        //Set indent
        val classValue = attrs.get("class")
        if (isIndentClass(classValue)) {
            writeIndent(classValue)
        }

        // Configure quote styling.
        if (classValue == "quote") {
            // Quote styling goes to the pending run properties, so it applies to all text in the
            // div until clearQuoteStyle removes it at the div end.
            putProperty("w:i", hashMapOf("w:val" to "true"))
            putProperty("w:color", hashMapOf("w:val" to "929292"))
            inQuote = true
        }
        // Handle horizontal line elements.
        val isHorizontalRule = isHorizontalRule(element = element)
        if (isHorizontalRule) {
            // The border must be written while w:pPr is still open.
            handleHorizontalLine(element)
        }
        closeParagraphProps()

        if (isHorizontalRule) {
            // Render horizontal rules using a paragraph run with whitespace (special handling for empty content).
            startRun()
            ElementUtils.writeTextElement(handler, attr, FORMAT_TEXT, " ")
            closeRun()
        }
        // Handle checkbox group.
        val divId = attrs.get("id")
        if (divId == "checkbox-group") {
            // startNumbering closes the paragraph opened above before w:ns starts.
            startCheckboxGroup(attrs)
        }

        // Check for media attachments.
        val styleClassValue = attrs.get("class")
        if (styleClassValue == "media-attachment") {
            inMediaAttachment = true
        }
    }

    private fun isHorizontalRule(element: Element): Boolean {
        val style = element.attributes().get("style") ?: return false

        return when (element.tagName()) {
            "div" -> CssParser.isHorizontalLine(style)
            else -> false
        }
    }


    /**
     * Handles the image
     *
     * @param mapAttrs the <img> element
     */
    private fun handleImage(mapAttrs: Attributes) {
        val srcValue = mapAttrs.get("src")
        if (srcValue.isNotEmpty()) {
            val cardDataStr = wvExtraNoteData.combinedCardData[srcValue]
            // Card data replaces the image with a text run, driving handleText and writeText as a
            // head and tail pair would.
            if (!cardDataStr.isNullOrEmpty()) {
                handleText(cardDataStr)
                writeText(cardDataStr)
                return
            }

            val infoAttachmentPath = wvExtraNoteData.captureData[srcValue]
            // Captured image path, else the attachment thumbnail.
            val actualAttachPath = infoAttachmentPath
                ?: "${wvExtraNoteData.attachmentRootPath}/$noteId/${srcValue}_thumb.png"
            // Only an empty captured path reaches this check, since the fallback path always
            // contains "_thumb.png".
            if (actualAttachPath.isEmpty()) {
                Log.w(LOG_TAG, "handleHeadImg, empty path for:$srcValue")
                return
            }
            attr.clear()
            // The image paragraph is written straight to the handler, so inParagraph and the other
            // state flags are unchanged.
            handler.startElement("", "", "w:p", attr) // Write image into a new paragraph.
            ElementUtils.writeImageElement(context, handler, attr, actualAttachPath, authority, 0)

            handler.endElement("", "", "w:p")
        }
    }


    /**
     * Writes a single w:lvl definition for a list style.
     *
     * @param numFormat the number format type
     * @param attrs the list element attributes
     * @param olStart the starting number for ordered lists
     */
    private fun writeLevelDefinition(numFormat: String, attrs: Attributes, olStart: String?) {
        val className = attrs.get("class")
        attr.clear()
        // Only level 0 is defined here.
        val mapAttrs = hashMapOf("w:val" to NUMBER_STYLE_DEFAULT_VALUE)
        ElementUtils.addAttributes(attr, mapAttrs)
        handler.startElement("", "", PREFIX_WORD + "lvl", attr)
        // The list-style-line class takes precedence over numFormat.
        if (className == "list-style-line") {
            // Line-style lists use a fixed bullet glyph.
            ElementUtils.writeElement(
                handler,
                attr,
                PREFIX_WORD + "numFmt",
                hashMapOf("w:val" to FORMAT_NUM_BULLET)
            )
            ElementUtils.writeElement(
                handler,
                attr,
                PREFIX_WORD + "lvlText",
                hashMapOf(PREFIX_WORD + "val" to "\uffda")
            )
        } else if (numFormat == FORMAT_NUM_CHECKBOX) {
            // Determine whether the checkbox is checked based on "checked" attribute.
            val isChecked = attrs.hasKey("checked")
            ElementUtils.writeElement(
                handler,
                attr,
                PREFIX_WORD + "numFmt",
                hashMapOf(PREFIX_WORD + "val" to FORMAT_NUM_BULLET)
            )
            if (isChecked) {
                // Write a ballot box with check mark.
                ElementUtils.writeElement(
                    handler,
                    attr,
                    PREFIX_WORD + "lvlText",
                    hashMapOf(PREFIX_WORD + "val" to "\u2611")
                )
            } else {
                // Write an empty ballot box.
                ElementUtils.writeElement(
                    handler,
                    attr,
                    PREFIX_WORD + "lvlText",
                    hashMapOf(PREFIX_WORD + "val" to "\u25a1")
                )
            }
        } else {
            // Write numbering start at
            attr.clear()

            // w:start is written only for decimal lists that declared a start.
            if (numFormat == FORMAT_NUM_ORI && olStart != null) {
                ElementUtils.writeElement(
                    handler,
                    attr,
                    PREFIX_WORD + "start",
                    hashMapOf<String, String>(
                        "w:val" to olStart
                    )
                )
            }

            // Write numbering reference text.
            attr.clear()
            ElementUtils.writeElement(
                handler,
                attr,
                PREFIX_WORD + "numFmt",
                hashMapOf<String, String>(
                    "w:val" to numFormat
                )
            )
        }
        handler.endElement("", "", PREFIX_WORD + "lvl")
    }

    /**
     * Starts an unordered (bulleted) list.
     *
     * @param attrs the <ul> element attributes
     * @param node the <ul> element
     */
    private fun startUnorderedList(attrs: Attributes, node: Node) {
        // A ul met while another is open does not start a second w:ns.
        if (!isULProcessing) {
            isULProcessing = true
            startNumbering()
            writeNumberStyle(FORMAT_NUM_BULLET, attrs, node, null)
        }
    }

    /**
     * Starts an ordered (numbered) list.
     *
     * @param node the <ol> element
     */
    private fun handleOrderedList(node: Node) {
        if (!isOLProcessing) {
            isOLProcessing = true
            startNumbering()
            // toString is the outer HTML, so a start on a nested ol also matches. jsoup writes
            // attribute values in double quotes, which both regexes rely on.
            val listStartValue = if (isOrderedListStart(node.toString())) {
                parseListStart(node.toString()).toString()
            } else {
                null
            }
            val attrs = node.attributes()
            writeNumberStyle(
                numFormat = FORMAT_NUM_ORI,
                attrs = attrs,
                node = node,
                olStart = listStartValue,
            )
        }
    }

    /**
     * Returns true when any <ul> in the HTML has the target style class.
     *
     * @param htmlString the HTML string to parse
     * @param styleClass the class name to match
     */
    private fun matchesListStyle(htmlString: String, styleClass: String): Boolean {
        return Jsoup.parse(htmlString).select("ul").any { it.hasClass(styleClass) }
    }

    /**
     * Extracts the starting number from an ordered list begin element.
     *
     * @param xmlString the OL element string
     * @return the starting number or null when unspecified
     */
    fun parseListStart(xmlString: String): Int? {
        // Example: <ol start="3"> yields 3. A start beyond Int range makes toInt throw
        // NumberFormatException.
        val regex = "<ol[^>]*start=\"([0-9]+)\"[^>]*>".toRegex()
        return regex.find(xmlString)?.groups?.get(1)?.value?.toInt()
    }

    /**
     * Handles the closing tag of an HTML element.
     *
     * @param element the element to close
     */
    private fun handleTailElement(element: Element) {
        val qName = element.tagName()

        when (qName) {
            "a" -> {
                if (inHyperText) {
                    closeHyperlink()
                    inHyperText = false
                }
            }
            "ul" -> if (element.parents().none { it.tagName() == "ul" }) closeUnorderedList()
            "ol" -> if (element.parents().none { it.tagName() == "ol" }) closeOrderedList()
            "li" -> closeListItem()
            "div" -> {
                endDiv(element)
                isDivProcessing = false
            }
            "h1", "h2", "h3", "h4" -> closeHeading()
            "strong", "b" -> removeProperty("w:b")
            "i" -> removeProperty("w:i")
            "s" -> removeProperty("w:strike")
            "u" -> removeProperty("w:u")
            "body" -> {
                // The body end closes the last paragraph and logs any state still open.
                closeParagraph()
                warnUnclosedTags()
            }
            "input" -> handleInputTail()
            "span" -> {
                closeSpan(element.attributes())
            }
            "label" -> closeCheckboxText()
            else -> Log.d(LOG_TAG, "handleTailElement, no processing:$qName")
        }
    }

    private fun closeSpan(attrs: Attributes) {
        val style = attrs.get("style")
        if (style.isNotEmpty()) {
            val colorMatcher = colorPattern.matcher(style)
            if (colorMatcher.find()) {
                removeProperty("w:color")
                // Removing the span color also drops the quote gray, so the gray is put back while
                // inside a quote.
                if (inQuote) {
                    putProperty("w:color", hashMapOf("w:val" to "929292"))
                }
            }
            parseFontSize(style)?.let {
                removeProperty("w:sz")
            }
        }
    }

    /**
     * Nothing needs closing when an <input> ends.
     */
    private fun handleInputTail() {
    }

    /**
     * Ends the current list item handler.
     *
     */
    private fun closeListItem() {
        if (isListItemProcessing) {
            // If list item has no text, write an empty text element.
            flushEmptyListItem()
            isListItemProcessing = false
            listItemHasText = false
            closeNumberData()
        }
    }

    /**
     * Writes an empty text body when the list item has no visible text.
     */
    private fun flushEmptyListItem() {
        // An item with no text still gets an empty run, so its numbered paragraph is written.
        if (!listItemHasText) {
            handleText("")
            writeText("")
        }
    }

    /**
     * Provides a safe fallback heading level when list elements contain headings.
     *
     * @param content the list content
     * @return the heading level or null when none is present
     */
    private fun headingLevel(content: String): String? {
        val doc = Jsoup.parse(content)
        // Tags are checked in the order h1 to h4, not in document order, and the first one found
        // wins. Levels match mapHeadingStyle: h1 gives "2", up to h4 giving "5".
        for (headString in listOf("h1", "h2", "h3", "h4")) {
            if (doc.select(headString).isNotEmpty()) {
                return when (headString) {
                    "h1" -> "2"
                    "h2" -> "3"
                    "h3" -> "4"
                    "h4" -> "5"
                    else -> null
                }
            }
        }
        return null
    }

    /**
     * Closes the current paragraph and resets alignment state in response to
     * surrounding HTML elements.
     */
    protected fun closeAlignment() {
        if (isAlignmentProcessing) {
            closeParagraph()
            isAlignmentProcessing = false
        }
    }

    /**
     * Closes the checkbox-text label handler state after the label ends.
     */
    private fun closeCheckboxText() {
        if (isCheckBoxTextProcessing) {
            isCheckBoxTextProcessing = false
        }
        // A checkbox item ends with its label, not with its input, whose tail does nothing.
        if (isCheckBoxItemProcessing) {
            closeListItem()
            isCheckBoxItemProcessing = false
        }
    }

    /**
     * Emits warnings when paragraphs or paragraph properties remain open.
     */
    private fun warnUnclosedTags() {
        if (inRun) Log.w(LOG_TAG, "close w:r is missing!")
        if (inRunProps) Log.w(LOG_TAG, "close w:rPr is missing!")
        if (inParagraphProps) Log.w(LOG_TAG, "close w:pPr is missing!")
        if (inParagraph) Log.w(LOG_TAG, "close w:p is missing!")
        if (inHyperlink) Log.w(LOG_TAG, "close w:hyperlink is missing!")
        if (inNumbering) Log.w(LOG_TAG, "close w:ns is missing!")
        if (inNumberData) Log.w(LOG_TAG, "close w:numberData is missing!")
        if (isDivProcessing) Log.w(LOG_TAG, "close isDivProcessing is missing!")
        if (isAlignmentProcessing) Log.w(LOG_TAG, "close isAlignmentProcessing is missing!")
        if (isCheckBoxItemProcessing) Log.w(LOG_TAG, "close isCheckBoxItemProcessing is missing!")
        if (isCheckBoxGroupProcessing) Log.w(LOG_TAG, "close isCheckBoxGroupProcessing is missing!")
        if (inHyperText) Log.w(LOG_TAG, "close isHyperTextProcessing is missing!")
        if (isOLProcessing) Log.w(LOG_TAG, "close isOLProcessing is missing!")
        if (isULProcessing) Log.w(LOG_TAG, "close isULProcessing is missing!")
        if (isListItemProcessing) Log.w(LOG_TAG, "close isListItemProcessing is missing!")
        if (isCheckBoxTextProcessing) Log.w(LOG_TAG, "close isCheckBoxTextProcessing is missing!")
    }

    /**
     * Closes the w:numberData element when a list item ends.
     */
    private fun closeNumberData() {
        if (inNumberData) {
            // The item's w:p must close before the w:numberData that contains it.
            closeParagraph()
            Log.d(TAG, "</${PREFIX_WORD}numberData>")
            handler.endElement("", "", "${PREFIX_WORD}numberData")
            inNumberData = false
        }
    }

    /**
     * Closes an ordered list and its numbering element.
     */
    private fun closeOrderedList() {
        if (isOLProcessing) {
            isOLProcessing = false
            closeNumbering()
        }
    }

    /**
     * Closes all pending elements related to unordered (bulleted) lists.
     */
    private fun closeUnorderedList() {
        if (isULProcessing) {
            isULProcessing = false
            closeNumbering()
        }
    }

    /**
     * Closes paragraph boundaries after a heading element ends.
     */
    private fun closeHeading() {
        closeParagraph()
    }

    /**
     * Starts a checkbox group and initializes numbering.
     *
     * @param attrs the <div> element hosting the checkbox group
     */
    private fun startCheckboxGroup(attrs: Attributes) {
        if (!isCheckBoxGroupProcessing) {
            isCheckBoxGroupProcessing = true
            startNumbering()
            writeNumberStyle("uncheck", attrs, null, null)
        }
    }

    /**
     * Closes the numbering of the current checkbox group.
     */
    private fun closeCheckboxGroup() {
        if (isCheckBoxGroupProcessing) {
            closeNumbering()
            isCheckBoxGroupProcessing = false
        }
    }

    private fun writeIndent(indents: String) {
        attr.clear()
        val mapAttrs = hashMapOf("w:leftChars" to indentToLeftChars(indents))
        ElementUtils.writeElement(handler, attr, PREFIX_WORD + "ind", mapAttrs)
    }

    private fun indentToLeftChars(indent: String): String {
        return when (indent) {
            "ql-indent-1" -> "250"
            "ql-indent-2" -> "500"
            "ql-indent-3" -> "750"
            "ql-indent-4" -> "1000"
            "ql-indent-5" -> "1250"
            "ql-indent-6" -> "1500"
            "ql-indent-7" -> "1750"
            "ql-indent-8" -> "2000"
            else -> "0"
        }
    }

    private fun isBlockTag(tag: String): Boolean {
        return when (tag) {
            "div", "ol", "ul" -> true
            else -> false
        }
    }

    private fun endDiv(node: Node) {
        // Order follows nesting: the hyperlink lives inside w:p, so it closes before the
        // paragraph. Quote properties are removed last.
        closeHyperlink()
        closeCheckboxGroup()
        closeAlignment()
        closeParagraph()
        clearQuoteStyle(node)
        if (node.attributes().get("class") == "media-attachment") {
            inMediaAttachment = false
        }
    }

    private fun clearQuoteStyle(node: Node) {
        val style = node.attributes().get("class")
        if (style == "quote") {
            removeProperty("w:i")
            removeProperty("w:color")
            inQuote = false
        }
    }


    /**
     * Removes the specified property from the pending map.
     *
     * @param key the property name to remove
     */
    private fun removeProperty(key: String) {
        pendingProperties.remove(key)
    }

    /**
     * Closes the current paragraph when paragraph semantics end.
     */
    protected fun closeParagraph() {
        if (inParagraph) {
            Log.d(TAG, "</" + PREFIX_WORD + "p>")
            handler.endElement("", "", PREFIX_WORD + "p")
            inParagraph = false
        }
    }

    private fun writeBulletLevel(listItem: String, ilvlValue: String) {
        attr.clear()
        var mapAttrs = hashMapOf("w:val" to ilvlValue)
        ElementUtils.addAttributes(attr, mapAttrs)
        handler.startElement("", "", PREFIX_WORD + "lvl", attr)
        attr.clear()
        mapAttrs = hashMapOf("w:val" to FORMAT_NUM_BULLET)
        ElementUtils.writeElement(handler, attr, PREFIX_WORD + "numFmt", mapAttrs)
        mapAttrs = hashMapOf("w:val" to listItem)
        ElementUtils.writeElement(handler, attr, PREFIX_WORD + "lvlText", mapAttrs)
        handler.endElement("", "", PREFIX_WORD + "lvl")
    }

    /**
     * Applies pending run properties when text output begins.
     *
     * @return true if pending properties were flushed to the handler
     */
    private fun flushPendingProperties(): Boolean {
        var flushed = false
        // All pending properties go into one w:rPr in map order. startRunProps opens the run on
        // the first entry. An empty map writes nothing and returns false.
        for ((propName, attributesMap) in pendingProperties.entries) {
            startRunProps()
            Log.d(
                TAG,
                "<${propName}${attributesMap.entries.joinToString("") { " ${it.key}=${it.value}" }}/>"
            )
            ElementUtils.writeElement(handler, attr, propName, attributesMap)
            flushed = true
        }
        if (flushed) {
            closeRunProperties()
        }
        return flushed
    }

    /**
     * Counts a pending line break outside of div and list scopes.
     *
     */
    private fun incrementBreaks() {
        // Breaks inside div or list scopes are not counted.
        if (!isDivProcessing && !isOLProcessing && !isULProcessing)
            pendingBreaks++
    }

    /**
     * Writes the given number of newlines as a text run.
     *
     */
    private fun appendNewlines(count: Int) {
        if (count > 0) {
            // Add a zero-width placeholder as a carrier for blank lines.
            val sb = StringBuilder()
            sb.append(DESCRIPTION_MARK)
            for (i in 0 until count) {
                sb.append("\n")
            }
            val output = sb.toString()
            startRun()
            Log.d(TAG, "<$FORMAT_TEXT>$output</$FORMAT_TEXT>")
            ElementUtils.writeTextElement(handler, attr, FORMAT_TEXT, output)
            closeRun()
        }
    }

    /**
     * Writes the pending line breaks and resets the counter.
     *
     */
    private fun flushBreaks() {
        appendNewlines(pendingBreaks)
        pendingBreaks = 0
    }

    private fun decrementBreaks() {
        // The count never goes below zero.
        if (pendingBreaks > 0) {
            pendingBreaks--
        }
    }

    /**
     * Switches plain-text line break mode; leaving it writes the pending breaks.
     *
     * @param plainText whether plain-text mode is active
     */
    private fun setPlainText(plainText: Boolean) {
        plainTextMode = plainText
        // Leaving plain-text mode writes the counted breaks.
        if (!plainText) {
            flushBreaks()
        }
    }

    /**
     * Writes a w:jc paragraph alignment once per alignment scope.
     *
     * @param parsedAlignment the alignment value to apply
     */
    protected fun applyAlignment(parsedAlignment: Layout.Alignment) {
        // Only the first alignment in a scope is written. closeAlignment at the div end resets the
        // flag.
        if (!isAlignmentProcessing) {
            isAlignmentProcessing = true
            val alignmentString = ElementUtils.alignmentToString(parsedAlignment)
            val attrsMap = hashMapOf("${PREFIX_WORD}val" to alignmentString)
            Log.d(
                TAG,
                "<${PREFIX_WORD}jc ${attrsMap.entries.joinToString("") { " ${it.key}=${it.value}" }}/>"
            )
            attr.clear()
            ElementUtils.writeElement(handler, attr, "${PREFIX_WORD}jc", hashMapOf("${PREFIX_WORD}val" to alignmentString))
        }
    }

    /**
     * Parses alignment metadata.
     *
     */
    private fun parseAlignment(str: String): Layout.Alignment? {
        val matcher: Matcher = alignmentPattern.matcher(str)
        if (matcher.find()) {
            // return inside runCatching leaves parseAlignment directly. The pattern does not match
            // "left" or "right", so those give null.
            runCatching {
                val alignmentValue = matcher.group(1)
                if (alignmentValue?.equals("start", ignoreCase = true) == true) {
                    return Layout.Alignment.ALIGN_NORMAL
                } else if (alignmentValue?.equals("center", ignoreCase = true) == true) {
                    return Layout.Alignment.ALIGN_CENTER
                } else if (alignmentValue?.equals("end", ignoreCase = true) == true) {
                    return Layout.Alignment.ALIGN_OPPOSITE
                }
            }
        }

        return null
    }

    /**
     * Returns true when the HTML contains an <ol> tag with a start number.
     *
     * @param outerHtml the HTML to inspect
     */
    private fun isOrderedListStart(outerHtml: String): Boolean {
        // Use a regex pattern to check for an occurrence of OL tags with a start number.
        val pattern = "<ol[^>]*start=\"[0-9]+\"[^>]*>".toRegex()
        return pattern.containsMatchIn(outerHtml)
    }

    /**
     * Opens a w:p paragraph if none is open.
     */
    private fun startParagraph() {
        if (!inParagraph) {
            inParagraph = true
            attr.clear()
            Log.d(TAG, "<${PREFIX_WORD}p>")
            handler.startElement("", "", PREFIX_WORD + "p", attr)
        }
    }

    private fun startParagraphBorder() {
        if (!inParagraphBorder) {
            // w:pBdr lives inside w:pPr, which handleDiv opens before calling this.
            startParagraph()
            inParagraphBorder = true
            attr.clear()
            Log.d(TAG, "<${PREFIX_WORD}pBdr>")
            handler.startElement("", "", "w:pBdr", attr)
        }
    }

    private fun closeParagraphBorder() {
        if (inParagraphBorder) {

            Log.d(TAG, "</${PREFIX_WORD}pBdr>")
            handler.endElement("", "", "w:pBdr")
            inParagraphBorder = false
        }
    }

    private fun startParagraphProps() {
        if (!inParagraphProps) {
            // Paragraph properties always open their paragraph first.
            startParagraph()
            inParagraphProps = true
            attr.clear()
            Log.d(TAG, "<${PREFIX_WORD}pPr>")
            handler.startElement("", "", PREFIX_WORD + "pPr", attr)
        }
    }

    /**
     * Closes the paragraph properties element when no longer needed.
     */
    private fun closeParagraphProps() {
        if (inParagraphProps) {
            Log.d(
                TAG,
                "</${PREFIX_WORD}pPr>"
            )
            handler.endElement("", "", PREFIX_WORD + "pPr")
            inParagraphProps = false
        }
    }

    private fun handleHorizontalLine(element: Element) {
        // Start paragraph border
        startParagraphBorder()
        Log.d(LOG_TAG, "handleHorizontalLine")
        val styleMap = HashMap<String, String>()
        styleMap["w:val"] = BOUNDING_STYLE_TYPE_SINGLE
        styleMap["w:color"] = BOUNDING_COLOR_DEFAULT_VALUE
        styleMap["w:sz"] = BOUNDING_DEFAULT_VALUE_Y
        styleMap["w:space"] = BOUNDING_DEFAULT_VALUE_X

        ElementUtils.writeElement(
            handler,
            attr,
            "${PREFIX_WORD}bottom",
            styleMap
        )
        closeParagraphBorder()

    }

    /**
     * Opens a w:r run, opening a paragraph first if needed.
     */
    private fun startRun() {
        if (!inRun) {
            // A run is never written outside w:p.
            startParagraph()
            inRun = true
            attr.clear()
            Log.d(TAG, "<${PREFIX_WORD}r>")
            handler.startElement("", "", PREFIX_WORD + "r", attr)
        }
    }


    /**
     * Starts the run properties element to capture run-level formatting.
     */
    private fun startRunProps() {
        if (!inRunProps) {
            // w:rPr is written as the first child of its run, so the run is opened first.
            startRun()
            inRunProps = true
            attr.clear()
            Log.d(TAG, "<${PREFIX_WORD}rPr>")
            handler.startElement("", "", PREFIX_WORD + "rPr", attr)
        }
    }

    /**
     * Closes the run properties element.
     */
    private fun closeRunProperties() {
        if (inRunProps) {
            Log.d(
                TAG,
                "</${PREFIX_WORD}rPr>"
            )
            handler.endElement("", "", PREFIX_WORD + "rPr")
            inRunProps = false
        }
    }

    /**
     * Closes the current run when text output finishes.
     */
    private fun closeRun() {
        if (inRun) {
            Log.d(
                TAG,
                "</" + PREFIX_WORD + "r>"
            )
            handler.endElement("", "", PREFIX_WORD + "r")
            inRun = false
        }
    }

    /**
     * Closes the current hyperlink element.
     */
    private fun closeHyperlink() {
        if (inHyperlink) {
            // Removes the link's default blue and underline so later runs do not inherit them.
            removeProperty("${PREFIX_WORD}u")
            removeProperty("${PREFIX_WORD}color")
            Log.d(
                TAG,
                "</" + PREFIX_WORD + "hyperlink>"
            )
            handler.endElement("", "", PREFIX_WORD + "hyperlink")
            inHyperlink = false
        }
    }

    /**
     * Starts the <ns> element for numbering definitions.
     */
    private fun startNumbering() {
        if (!inNumbering) {
            // w:ns is never opened inside a paragraph.
            closeParagraph()
            inNumbering = true
            attr.clear()
            Log.d(TAG, "<${PREFIX_WORD}ns>")
            handler.startElement("", "", PREFIX_WORD + "ns", attr)
        }
    }

    /**
     * Closes the <ns> element once numbering output finishes.
     */
    private fun closeNumbering() {
        if (inNumbering) {
            Log.d(TAG, "</${PREFIX_WORD}ns>")
            handler.endElement("", "", PREFIX_WORD + "ns")
            inNumbering = false
        }
    }

    /**
     * Parses an em font size from a style string.
     *
     * @return the number before "em", or null when none is found
     */
    private fun parseFontSize(str: String): Float? {
        val matcher: Matcher = fontSizePattern.matcher(str)
        if (matcher.find()) {
            runCatching {
                val fontSizeValue = matcher.group(1)
                // Only em sizes count: "1.5em" gives 1.5, "12px" gives null, and "2rem" splits to
                // "2r", which also gives null.
                if (fontSizeValue != null && fontSizeValue.contains("em")) {
                    return fontSizeValue.split("em")[0].toFloatOrNull()
                }
            }
        }
        return null
    }

    /**
     * Derives the bullet level from the `ql-indent-*` class.
     */
    private fun getBulletLevel(className: String): String {
        // The class must match exactly. ql-indent-1 is level 1, ql-indent-2 to 8 share level 2,
        // and anything else, including several classes at once, is level 0. These three levels
        // match the ones writeNumberStyle defines.
        return when (className) {
            "ql-indent-1" -> NUMBER_STYLE_START_VALUE
            "ql-indent-2",
            "ql-indent-3",
            "ql-indent-4",
            "ql-indent-5",
            "ql-indent-6",
            "ql-indent-7",
            "ql-indent-8" -> NUMBER_STYLE_MIDDLE_VALUE

            else -> NUMBER_STYLE_DEFAULT_VALUE
        }
    }

    /**
     * Starts a numbered-format handler using the provided numbering style.
     */
    private fun startNumberData(level: String) {
        // Opened once per list item, and closeNumberData resets it.
        if (!inNumberData) {
            inNumberData = true
            attr.clear()
            ElementUtils.addAttributes(attr, hashMapOf("w:level" to level))
            val mapAttrs = hashMapOf("w:level" to level)
            Log.d(
                TAG,
                "<${PREFIX_WORD}numberData $mapAttrs>"
            )
            handler.startElement("", "", PREFIX_WORD + "numberData", attr)
        }
    }

    /**
     * Writes the list number format derived from the provided type string.
     *
     * @param numFormat the number format string
     */
    private fun writeNumFormat(numFormat: String) {
        attr.clear()
        val attrsMap = hashMapOf("${PREFIX_WORD}val" to numFormat)
        val attrValue = attrsMap.entries.joinToString("") { " ${it.key}=${it.value}" }
        Log.d(TAG, "<${PREFIX_WORD}numformat $attrValue/>")
        ElementUtils.writeElement(
            handler,
            attr,
            PREFIX_WORD + "numformat",
            hashMapOf("w:val" to numFormat)
        )
    }

    /**
     * Maps heading levels
     */
    private fun mapHeadingStyle(qName: String): String = when (qName) {
        "h1" -> "2"
        "h2" -> "3"
        "h3" -> "4"
        "h4" -> "5"
        else -> "1"
    }

    private fun isIndentClass(str: String?): Boolean {
        val indentSet = setOf(
            "ql-indent-1",
            "ql-indent-2",
            "ql-indent-3",
            "ql-indent-4",
            "ql-indent-5",
            "ql-indent-6",
            "ql-indent-7",
            "ql-indent-8",
        )
        // Matching ignores case.
        return indentSet.contains(str?.lowercase(Locale.ROOT))
    }

    /**
     * Writes numbering level definitions, including bullet and ordered list configurations.
     *
     * @param numFormat the number format type
     * @param attrs  the list element attributes
     * @param node the list element, if any
     * @param olStart the starting number for ordered lists
     */
    private fun writeNumberStyle(
        numFormat: String,
        attrs: Attributes,
        node: Node?,
        olStart: String?,
    ) {
        attr.clear()
        Log.d(TAG, "<${PREFIX_WORD}numberStyle>")
        handler.startElement("", "", PREFIX_WORD + "numberStyle", attr)
        val attrsMap = hashMapOf("w:val" to numFormat)
        val attrValue = attrsMap.entries.joinToString("") { " ${it.key}=${it.value}" }
        Log.d(TAG, "<${PREFIX_WORD}lvltext $attrValue/>")
        ElementUtils.writeElement(handler, attr, PREFIX_WORD + "lvltext", hashMapOf("w:val" to numFormat))
        val className = attrs.get("class")
        var listItem = 0
        if (node != null) {
            listItem = countListIndent(node.toString())
        }
        // A plain ul with indented items that is not nested in an ol gets one bullet definition
        // per level. Example: items with ql-indent-1 and ql-indent-3 give a maximum of 3, so
        // levels 0, 1 and 2 are written.
        if (listItem > 0 && (className == null || className.isEmpty()) && className != "list-style-line" && !isOLProcessing) {
            writeBulletLevel("\uf06c", "0")
            writeBulletLevel("\uf06e", "1")
            if (listItem >= 2) {
                writeBulletLevel("\uf075", "2")
            }
        } else {
            //handle numLvl
            writeLevelDefinition(numFormat, attrs, olStart)
        }

        Log.d(TAG, "</${PREFIX_WORD}numberStyle>")
        handler.endElement("", "", PREFIX_WORD + "numberStyle")
    }

    /**
     * Finds the highest `ql-indent-N` level among the `li` elements of the HTML content.
     *
     * @param htmlString the HTML fragment
     * @return maximum indentation level found, or 0 if no indentation classes found
     */
    private fun countListIndent(htmlString: String): Int {
        val doc = Jsoup.parse(htmlString)
        // Every li in the subtree counts, nested ones included. Suffixes that are not numbers are
        // ignored.
        val liElements = doc.select("li")
        var maxLevel = 0
        for (li in liElements) {
            val className = li.className()
            val classes = className.split(" ")
            for (cls in classes) {
                if (cls.startsWith("ql-indent-")) {
                    val numStr = cls.substringAfter("ql-indent-")
                    val num = numStr.toIntOrNull()
                    if (num != null && num > maxLevel) {
                        maxLevel = num
                    }
                }
            }
        }
        return if (maxLevel > 0) maxLevel else 0
    }
}
