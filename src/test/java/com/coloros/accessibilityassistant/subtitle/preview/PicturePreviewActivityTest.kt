/*
 * Tests the full-screen picture viewer with real PNG files written to the app cache. open() passes
 * the list of URIs under "uris" and the start index under "pos", then drains the main looper so
 * the pager and counter have been set up. The counter text is 1-based ("index+1/total") when there
 * are several pictures and empty when there is only one. A tap on the picture toggles the control
 * overlay.
 */
package com.coloros.accessibilityassistant.subtitle.preview

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.coloros.accessibilityassistant.subtitle.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The picture preview opens at the picture asked for and swipes through the others. */
@RunWith(RobolectricTestRunner::class)
class PicturePreviewActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun opensAtTheGivenPictureAndSwipesToTheNext() {
        // Starting at index 1 of three pictures must put the pager on item 1 and show "2/3", so
        // the label is one-based.
        val preview = open(pictures(3), 1)
        val pager = preview.requireViewById<ViewPager2>(R.id.viewpager)
        val number = preview.requireViewById<TextView>(R.id.picNum)
        assertEquals(1, pager.currentItem)
        assertEquals("2/3", number.text.toString())

        // A smooth scroll settles only after the looper runs, and the counter is updated from the
        // page-change callback.
        pager.setCurrentItem(2, true)
        ShadowLooper.idleMainLooper()

        assertEquals("3/3", number.text.toString())
    }

    @Test
    fun singlePictureHasNoNumberAndTapsToggleTheControls() {
        val preview = open(pictures(1), 0)
        val controls = preview.requireViewById<View>(R.id.control)
        val picture = preview.requireViewById<View>(com.coloros.accessibilityassistant.common.R.id.img)
        // With one picture the counter stays empty instead of showing "1/1".
        assertEquals("", preview.requireViewById<TextView>(R.id.picNum).text.toString())
        assertEquals(View.VISIBLE, controls.visibility)

        picture.performClick()
        // Hiding takes effect at once, within the click.
        assertEquals(View.GONE, controls.visibility)
        picture.performClick()
        // Showing the controls again finishes only after posted work runs, so the looper is
        // drained before the check.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, controls.visibility)
    }

    private fun open(uris: ArrayList<Uri>, position: Int): PicturePreviewActivity {
        val intent = Intent(app, PicturePreviewActivity::class.java)
            .putParcelableArrayListExtra("uris", uris)
            .putExtra("pos", position)
        val activity = Robolectric.buildActivity(PicturePreviewActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Writes count 8×8 PNG files named shot1.png, shot2.png and so on into the cache directory,
     * and returns file URIs in that order, so index 0 is shot1.png.
     */
    private fun pictures(count: Int): ArrayList<Uri> = ArrayList((1..count).map { i ->
        val file = File(app.cacheDir, "shot$i.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Uri.fromFile(file)
    })
}
