/*
 * Tests the dialog for choosing the summary language, which a transparent activity shows about 150
 * ms after it starts. The first test starts the flow through DownloadAiManager.postExportLanguage
 * and checks three things: the chosen code is stored, the continuation runs and the activity
 * finishes. The second test starts the activity directly with an intent that carries an
 * ILanguageSelectCallback binder. It checks the Bundle sent back on cancel, and checks the
 * recorder mode, where a single tap applies the language. Every test runs the same steps in order:
 * show(), then pick(), then a button click, then idling the main looper so the posted results are
 * delivered.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.DownloadAiManager
import com.oplus.summary.ILanguageSelectCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The summary language is picked in a dialog over a transparent activity. */
@RunWith(RobolectricTestRunner::class)
class LanguageTransparentActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun exportAsksForTheSummaryLanguageAndGoesOnWithIt() {
        // Set only by the continuation lambda, so it proves that confirming the dialog resumes the
        // export flow.
        var goOn = false
        DownloadAiManager.postExportLanguage { goOn = true }
        // The activity is started from a posted task, so the main looper must run before
        // Robolectric records the started intent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val intent = shadowOf(app).nextStartedActivity
        // Resolving through the package manager checks that the manifest routes this intent to
        // LanguageTransparentActivity, not just that some intent was sent.
        assertEquals(LanguageTransparentActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)

        val activity = show(intent)
        // Row 1 stands for "en" here; the later assertion ties that position to that code.
        pick(1)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Storing the language and calling the continuation happen after the click returns, so the
        // looper is drained before the asserts.
        ShadowLooper.idleMainLooper()

        assertEquals("en", SubtitlePrefDb.getSummaryLanguage())
        assertTrue(goOn)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelKeepsTheLanguageAndRecordPicksAtOnce() {
        // Collects each Bundle the activity sends back, in order, so later checks can use single()
        // or last().
        val answers = ArrayList<Bundle>()
        val callback = object : ILanguageSelectCallback.Stub() {
            override fun callback(data: Bundle?) {
                // The test assumes the activity never sends a null Bundle; a null would throw
                // here, inside the binder call.
                answers += data!!
            }
        }
        show(languageIntent(callback, null))
        pick(1)
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // A "switch" of 0 reports a cancel; exactly one answer must have arrived by this point.
        assertEquals(0, answers.single().getInt("switch"))
        // Cancelling after picking row 1 must leave the stored value at "auto", so a pick is not
        // saved until it is confirmed.
        assertEquals("auto", SubtitlePrefDb.getSummaryLanguage())

        // From the recorder a tap on a language applies it; the dialog has no start button.
        val activity = show(languageIntent(callback, "RECORD"))
        // In the "RECORD" mode the positive button is hidden rather than removed, so the test
        // checks its visibility.
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        pick(0)
        ShadowLooper.idleMainLooper()
        // A "switch" of 1 reports an applied choice, and the Bundle also carries the language
        // code, "zh" for row 0.
        assertEquals(1, answers.last().getInt("switch"))
        assertEquals("zh", answers.last().getString("language"))
        assertEquals("zh", SubtitlePrefDb.getSummaryLanguage())
        assertTrue(activity.isFinishing)
        // The dialog itself must be dismissed, not only the activity finished.
        assertFalse(dialog().isShowing)
    }

    /**
     * Builds an implicit intent limited to this app's package. The callback travels as a binder
     * under "binder", and the caller mode travels under "key_from"; null means the default mode,
     * which keeps the start button.
     */
    private fun languageIntent(callback: ILanguageSelectCallback.Stub, from: String?) =
        Intent("com.coloros.accessibilityassistant.EXPORT_LANGUAGE").setPackage(app.packageName)
            .putExtras(Bundle().apply {
                putBinder("binder", callback)
                putString("key_from", from)
            })

    private fun show(intent: Intent): LanguageTransparentActivity {
        val activity = Robolectric.buildActivity(LanguageTransparentActivity::class.java, intent).setup().get()
        // The dialog comes up 150 ms after the activity.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        return activity
    }

    /**
     * Relies on the language dialog being the most recently shown dialog; any other dialog shown
     * later would make this cast fail.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun pick(position: Int) {
        // Clicks the row through the ListView's item-click listener and passes no row view, so the
        // code under test must not depend on the clicked view.
        dialog().findViewById<ListView>(R.id.listView)!!.performItemClick(null, position, position.toLong())
    }
}
