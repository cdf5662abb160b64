/*
 * Turns a list of subtitle items into note content, either as HTML documents or as plain text with
 * image markers, split into several parts so each part stays under a size limit. Both public entry
 * points read the two-language preference once. They build each item's text through a private
 * helper that picks the saved or live text per row and marks completed items. They then append the
 * item's image URIs, collecting them and granting note permission for each. The rich path starts a
 * new HTML document once the running character count passes 29000, and the picture path also
 * flushes at 50 images per part; each returns the parts together with every image URI added.
 */
package com.coloros.accessibilityassistant.subtitle.note

import android.net.Uri
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.NoteUtils

object NoteDataTransform {

    private const val TAG = "NoteDataTransform"

    /**
     * Reset to true at the start of formatRichTextContent and set to false by buildRichTextPart
     * once any row text is appended. As a field of this object it is shared by every caller, so it
     * holds the outcome of the most recent rich-text run.
     */
    private var noTextAppended = true

    /**
     * The URI's string form goes directly into the src attribute, one block per image, followed by
     * a line break.
     */
    private fun buildImageHtml(uri: Uri): String =
        "<div class=\"media-attachment\"><img src=\"$uri\"/></div><br>"

    /**
     * A row contributes only when its chosen text is non-empty. The original-language line goes
     * before it only when two-language output is requested and the item is not enabled, and only
     * then is it counted in the returned total. Completed items get the highlighted span with a
     * marker prefix. Markup is not counted, so a row with a 10-character original and 20-character
     * text adds 30.
     */
    private fun buildRichTextPart(
        item: SubtitleItem,
        isAddedImage: Boolean,
        isAddHangPattern: Boolean
    ): Pair<String, Int> {
        var charAccum = 0
        val richTextBuilder = StringBuffer()
        item.rows.forEach { row ->
            val trans = row.savedContent?.ifEmpty { null } ?: row.content
            val isAddHang = (trans.isNotEmpty() && item.completed) || false
            var saveOriginStr = ""
            if (isAddHangPattern && !item.enabled) {
                val saveOriginContent = row.saveOriginContent
                saveOriginStr = saveOriginContent
                if (trans.isNotEmpty()) charAccum += saveOriginStr.length
                saveOriginStr = if (isAddHang) {
                    "<span style=\"font-size:1.0em\"><span style=\"background-color:rgba(255, 240, 73, 0.50)\">\uD83D\uDEA9$saveOriginStr</span></span><br>"
                } else {
                    "<span style=\"font-size:1.0em\">$saveOriginStr</span><br>"
                }
            }
            if (trans.isNotEmpty()) {
                charAccum += trans.length
                val transStr = if (item.completed) {
                    "<span style=\"font-size:1.0em\"><span style=\"background-color:rgba(255, 240, 73, 0.50)\">\uD83D\uDEA9$trans</span></span><br>"
                } else {
                    "<span style=\"font-size:1.0em\">$trans</span><br>"
                }
                noTextAppended = false
                richTextBuilder.append("$saveOriginStr$transStr")
            }
        }
        return Pair(richTextBuilder.toString(), charAccum)
    }

    /**
     * 将 数据 转码，按照便签要求的匹配模式（富文本）。
     *
     * @param transResults 待转码的字幕数据
     * @return 分段后的 HTML 文本与其中引用的图片
     */
    fun formatRichTextContent(transResults: List<SubtitleItem>): Pair<List<String>, List<Uri>> {
        AppLog.debug(TAG, "formatRichTextContent(): ${transResults.size}")
        val saveResult: MutableList<String> = mutableListOf()
        val richTextBuilder = StringBuilder()
        val images = mutableListOf<Uri>()
        var isAddedImage = false
        // Reset before any item so buildRichTextPart can record whether this run appended text.
        noTextAppended = true
        var charAccum = 0
        val isSupportTwoLanguage = SubtitlePrefDb.isTwoLanguageSupported()
        // The original text is never hidden: there is no setting for it, so it is always added.
        val isAddHangPattern = true
        richTextBuilder.append("<html>").append("<body>")
        transResults.forEach { item ->
            val result = buildRichTextPart(item, isAddedImage, isSupportTwoLanguage && isAddHangPattern)
            charAccum += result.second
            // Splits only when the builder holds more than the opening tags, so a single oversized
            // first item stays in the first part. Example: items of 20000 and 12000 characters
            // reach 32000 on the second, so the first part is closed and the new one starts with a
            // count of 12000.
            if (charAccum > 29000 && richTextBuilder.length > "<html><body>".length) {
                richTextBuilder.append("</body>")
                richTextBuilder.append("</html>")
                saveResult.add(richTextBuilder.toString())
                richTextBuilder.setLength(0)
                richTextBuilder.append("<html>").append("<body>")
                charAccum = result.second
                richTextBuilder.append(result.first)
                isAddedImage = false
                // Only elements that are actually Uri are used; each is embedded after the item's
                // text, recorded in images and granted note permission.
                item.uris.filterIsInstance<Uri>().forEach { uri ->
                    richTextBuilder.append(buildImageHtml(uri))
                    images.add(uri)
                    AppLog.debug(TAG, "imageUri0: grantUriPermission")
                    NoteUtils.grantNotePermission(uri)
                    isAddedImage = true
                }
            } else {
                richTextBuilder.append(result.first)
                isAddedImage = false
                item.uris.filterIsInstance<Uri>().forEach { uri ->
                    richTextBuilder.append(buildImageHtml(uri))
                    images.add(uri)
                    AppLog.debug(TAG, "imageUri0: grantUriPermission")
                    NoteUtils.grantNotePermission(uri)
                    isAddedImage = true
                }
            }
        }
        // The last part is always closed and added, so even an empty input yields one empty HTML
        // document.
        richTextBuilder.append("</body>")
        richTextBuilder.append("</html>")
        saveResult.add(richTextBuilder.toString())
        richTextBuilder.setLength(0)
        AppLog.debug(TAG, "formatRichTextContent saveResult = ${saveResult.size}")
        return Pair(saveResult, images)
    }

    /**
     * Plain-text counterpart of buildRichTextPart: the original line is wrapped in newlines and
     * the row text follows it with no separator, both prefixed with the marker when the item is
     * completed. Rows whose chosen text is empty are dropped together with their original line.
     */
    private fun buildPlainTextPart(item: SubtitleItem, isAddHangPattern: Boolean): String {
        val picTextBuilder = StringBuffer()
        item.rows.forEach { row ->
            val trans = row.savedContent?.ifEmpty { null } ?: row.content
            val isAddHang = (trans.isNotEmpty() && item.completed) || false
            val saveOriginStr = if (isAddHangPattern && !item.enabled) {
                val saveOriginContent = row.saveOriginContent
                if (isAddHang) {
                    "\n\uD83D\uDEA9$saveOriginContent\n"
                } else {
                    "\n$saveOriginContent\n"
                }
            } else ""
            if (trans.isNotEmpty()) {
                val transStr = if (item.completed) {
                    "$saveOriginStr\uD83D\uDEA9$trans"
                } else {
                    "$saveOriginStr$trans"
                }
                picTextBuilder.append(transStr)
            }
        }
        val result = picTextBuilder.toString()
        picTextBuilder.setLength(0)
        return result
    }

    /**
     * The parameter named charAccum receives the caller's running image count, and newCharAccum
     * receives its character count; they come back as (characters, images). Each Uri is written
     * between __END_OF_PART__ delimiters, and reaching 50 images flushes the builder into
     * saveResult and zeroes both counters. Delimiters and URI text are not counted as characters.
     */
    private fun appendPicParts(
        item: SubtitleItem,
        picTextBuilder: StringBuilder,
        images: MutableList<Uri>,
        charAccum: Int,
        saveResult: MutableList<String>,
        newCharAccum: Int
    ): Pair<Int, Int> {
        var nextCharAccum = newCharAccum
        var nextCount = charAccum
        item.uris.filterIsInstance<Uri>().forEach { uri ->
            picTextBuilder.append("__END_OF_PART__")
            picTextBuilder.append(uri.toString())
            picTextBuilder.append("__END_OF_PART__")
            images.add(uri)
            AppLog.debug(TAG, "imageUri2: grantUriPermission uri= $uri")
            NoteUtils.grantNotePermission(uri)
            nextCount++
            if (nextCount >= 50) {
                saveResult.add(picTextBuilder.toString())
                picTextBuilder.setLength(0)
                AppLog.warn(TAG, "formatPicTextContent(), pis size >50")
                nextCharAccum = 0
                nextCount = 0
            }
        }
        return Pair(nextCharAccum, nextCount)
    }

    /**
     * 将 数据 转码，按照便签要求的匹配模式（图文），每段最多 50 张图，最多 29000 字。
     */
    fun formatPicTextContent(transResult: List<SubtitleItem>): Pair<List<String>, List<Uri>> {
        val saveResult: MutableList<String> = mutableListOf()
        val picTextBuilder = StringBuilder()
        val images = mutableListOf<Uri>()
        var charAccum = 0
        var imageCount = 0
        val isSupportTwoLanguage = SubtitlePrefDb.isTwoLanguageSupported()
        // The original text is never hidden: there is no setting for it, so it is always added.
        val isAddHangPattern = true

        transResult.forEach { item ->
            val textPart = buildPlainTextPart(item, isSupportTwoLanguage && isAddHangPattern)
            var partLength = 0
            // Text of 50 or more characters gets one trailing newline when the item has images and
            // two otherwise; shorter non-empty text gets one, and empty text adds nothing.
            // Example: 60 characters with images gives partLength 61, and without images 62.
            val bodyText = if (textPart.length >= 50) {
                if (item.uris.isNotEmpty()) {
                    AppLog.warn(TAG, "formatPicTextContent(), textLength >50 hasPic")
                    val next = "$textPart\n"
                    partLength = textPart.length + 1
                    next
                } else {
                    AppLog.warn(TAG, "formatPicTextContent(), textLength >50 no hasPic")
                    val next = "$textPart\n\n"
                    partLength = textPart.length + 2
                    next
                }
            } else if (textPart.isEmpty()) {
                ""
            } else {
                val next = "$textPart\n"
                partLength = textPart.length + 1
                next
            }

            // Flushes before appending when this item would push the part past 29000, unless the
            // builder is empty. Example: charAccum 28950 plus partLength 61 is 29011, so the
            // current part is saved and the item starts a fresh one.
            if (charAccum + partLength > 29 * 1000 && picTextBuilder.isNotEmpty()) {
                saveResult.add(picTextBuilder.toString())
                picTextBuilder.setLength(0)
                AppLog.warn(TAG, "formatPicTextContent(), text size >30000")
                charAccum = 0
                imageCount = 0
            }
            picTextBuilder.append(bodyText)
            val (finalCharAccum, finalImageCount) = appendPicParts(
                item,
                picTextBuilder,
                images,
                imageCount,
                saveResult,
                charAccum + partLength
            )
            charAccum = finalCharAccum
            imageCount = finalImageCount
            // imageCount is 0 right after a 50-image flush, so in that case no separator newline
            // is added to the emptied builder.
            if (item.uris.isNotEmpty() && imageCount > 0) {
                picTextBuilder.append("\n")
                charAccum++
                AppLog.warn(TAG, "formatPicTextContent(),hasPic isAddHang")
            }
        }
        // Unlike the rich path, nothing is added when both counters are zero, so an empty input
        // returns an empty list.
        if (charAccum > 0 || imageCount > 0) {
            saveResult.add(picTextBuilder.toString())
            picTextBuilder.setLength(0)
            AppLog.warn(TAG, "formatPicTextContent(), last once")
        }
        return Pair(saveResult, images)
    }

}
