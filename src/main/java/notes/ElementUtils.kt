/*
 * Writes the elements of a Word-style XML document through a SAX TransformerHandler. Every writer
 * reuses one caller-supplied AttributesImpl and clears it before adding its own attributes. An
 * image is written as centred paragraph properties followed by a run that holds one media element.
 * The media URL is a FileProvider content URI, and read and write access to it is granted to a
 * fixed external package. When the image path does not exist, a placeholder PNG is rendered from a
 * drawable into filesDir, in a day or night variant, and used instead.
 */
package notes

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.text.Layout
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import com.coloros.accessibilityassistant.aikit.framework.render.R
import java.io.File
import java.io.FileOutputStream
import javax.xml.transform.sax.TransformerHandler
import org.xml.sax.SAXException
import org.xml.sax.helpers.AttributesImpl

object ElementUtils {
    /**
     * Used as the divisor for both the width and the height, so scaled images are square: a scale
     * of 2 gives "270" by "270".
     */
    private const val MAX_IMAGE_WIDTH = 540

    @JvmStatic
    fun addAttributes(attr: AttributesImpl, attrs: HashMap<String, String>?) {
        // The shared AttributesImpl is cleared first so attributes from the previous element
        // cannot leak into this one; a null map leaves the element with no attributes.
        attr.clear()
        if (attrs == null) return
        // The key is passed only as the qualified name, with empty namespace, local name and type,
        // so a prefixed key such as "w:val" is written as is.
        attrs.entries.forEach { (key, value) -> attr.addAttribute("", "", key, "", value) }
    }

    @JvmStatic
    fun writeElement(handler: TransformerHandler, attr: AttributesImpl, tagName: String, attrs: HashMap<String, String>?) {
        addAttributes(attr, attrs)
        // Start and end are emitted back to back, so an element written this way can never have
        // children.
        handler.startElement("", "", tagName, attr)
        handler.endElement("", "", tagName)
    }

    @JvmStatic
    fun writeTextElement(handler: TransformerHandler, attr: AttributesImpl, tagName: String, value: String) {
        attr.clear()
        handler.startElement("", "", tagName, attr)
        handler.characters(value.toCharArray(), 0, value.length)
        handler.endElement("", "", tagName)
    }

    @JvmStatic
    @Throws(SAXException::class)
    fun writeImageElement(context: Context, handler: TransformerHandler, attr: AttributesImpl, path: String, authority: String, scale: Int) {
        attr.clear()
        // Paragraph properties that centre the paragraph come before the run that carries the
        // image.
        handler.startElement("", "", "w:pPr", attr)
        writeElement(handler, attr, "w:jc", hashMapOf("w:val" to "center"))
        handler.endElement("", "", "w:pPr")
        attr.clear()
        handler.startElement("", "", "w:r", attr)
        val pathFile = File(path)
        val imageFile = if (pathFile.exists()) {
            pathFile
        } else {
            getDefaultImageFile(context)
        }
        // FileProvider throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        val imageUri = FileProvider.getUriForFile(context, authority, imageFile)
        Log.d("ElementUtils", "createImageElement imageUri: $imageUri")
        context.grantUriPermission("com.oplus.aiunit", imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Only a scale above 1 gets a fixed size, which also keeps the division away from zero:
        // scale 3 gives "180" by "180". A scale of 1, 0 or below uses the "fit" pattern with no
        // dimensions.
        if (scale > 1) {
            val width = (MAX_IMAGE_WIDTH / scale).toString()
            val height = (MAX_IMAGE_WIDTH / scale).toString()
            writeElement(handler, attr, "w:media",
                hashMapOf(
                    "w:scalepattern" to "none",
                    "w:align" to "left",
                    "w:url" to imageUri.toString(),
                    "w:width" to width,
                    "w:height" to height))
        } else {
            writeElement(handler, attr, "w:media",
                hashMapOf(
                    "w:scalepattern" to "fit",
                    "w:align" to "left",
                    "w:url" to imageUri.toString()))
        }
        handler.endElement("", "", "w:r")
    }

    @JvmStatic
    fun alignmentToString(alignment: Layout.Alignment): String = when(alignment) {
        Layout.Alignment.ALIGN_OPPOSITE -> "right"
        Layout.Alignment.ALIGN_CENTER -> "center"
        else -> "left"
    }

    /**
     * Returns the placeholder image for missing files, writing it to the app's files directory on first use.
     */
    private fun getDefaultImageFile(context: Context): File {
        // Masks uiMode down to its night bits, so the placeholder matches the current theme.
        val isDarkMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        val targetPath = context.filesDir.absolutePath + (if (isDarkMode) { "/file_not_exist_night.png" } else { "/file_not_exist.png" })
        val file = File(targetPath)
        // The PNG is generated only when absent, so later calls reuse the cached file.
        if (!file.exists()) {
            val bitmap = ContextCompat.getDrawable(context, R.drawable.file_not_exist)?.toBitmap()
            try {
                FileOutputStream(file).use {
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 100, it)
                    it.flush()
                }
            } catch (t: Throwable) {
                // On failure the partial file is deleted so the next call tries again; the
                // returned File then does not exist.
                Log.e("ElementUtils", "copy default file error: ${t.message}")
                file.delete()
            }
            // The bitmap is only needed for the write, so it is recycled once the file is written.
            bitmap?.recycle()
        }
        return file
    }
}
