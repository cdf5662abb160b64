/*
 * Runs ShareImageActivity the way the panel hands it an image. A PNG data URL is put into
 * GlobalConfigHolder under imageUrl, and the activity is started with an image name and a summary
 * id. The test waits until ShareHelper's share file has content, then presses save and share. Save
 * is checked through the ContentResolver's recorded inserts. Share is checked through the
 * chooser's stream URI, which must be the FileProvider URI of that same file.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import androidx.core.content.FileProvider
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.GlobalConfigHolder
import com.coloros.accessibilityassistant.aikit.framework.render.utils.AIWriterFileProvider
import app.share.ShareHelper
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The summary image handed over by the panel is saved to the device and shared. */
@RunWith(RobolectricTestRunner::class)
class ShareImageActivityTest {

    @Before
    fun forgetEarlierTestsFileRoots() {
        // FileProvider keeps each authority's roots in a static cache, while each test has its own data dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun savesAndSharesSummaryImage() {
        val app = RuntimeEnvironment.getApplication()
        val png = ByteArrayOutputStream().also {
            // A plain 40×30 blue bitmap gives a small real PNG; only the saved name, the MIME type
            // and the shared URI are asserted, not the pixels.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // the panel's export hands the image over like this (SummaryKitView.ImageShareCallback)
        GlobalConfigHolder.put("imageUrl", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), true)
        val intent = Intent(app, ShareImageActivity::class.java)
            .putExtra("imageName", "Summary.png").putExtra("summaryId", "req-1")
        val activity = Robolectric.buildActivity(ShareImageActivity::class.java, intent).setup().get()
        val shareFile = ShareHelper.getShareImageFile(app)
        // The loop polls for up to 5 s and idles the main looper each pass, because the file may
        // not exist right after setup; a timeout does not fail here.
        val end = System.currentTimeMillis() + 5000
        while (!(shareFile.exists() && shareFile.length() > 0) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }

        activity.findViewById<View>(R.id.action_bottom_save).performClick()
        // insertStatements keeps every insert in order, and last() takes the one the save press
        // made.
        val saved = shadowOf(app.contentResolver).insertStatements.last().contentValues
        assertEquals("Summary.png", saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("image/png", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE))

        activity.findViewById<View>(R.id.action_bottom_share).performClick()
        // nextStartedActivity removes and returns the next recorded start; the chooser carries the
        // real send intent in EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Building the URI again for the same file checks both the authority and the path mapping
        // that the activity used.
        assertEquals(FileProvider.getUriForFile(app, AIWriterFileProvider.getAuthority(), shareFile), uri)
        assertTrue(shareFile.length() > 0)
    }
}
