/*
 * Registers AigcSearchIndexablesProvider under Robolectric and queries it through the content
 * resolver at the raw, XML-resource and non-indexable-keys paths. Each raw row's action, package
 * and class must point to AigcSettingsActivity and resolve to it through the package manager, and
 * the XML path returns no rows. The non-indexable keys are read from the first column. They change
 * with the auto-record and auto smart-voice switches stored in SubtitlePrefDb.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.provider

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.SearchIndexablesContract
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.callsummary.settings.AigcSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The settings search reads the AI call settings rows and the keys to hide. */
@RunWith(RobolectricTestRunner::class)
class AigcSearchIndexablesProviderTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(AigcSearchIndexablesProvider::class.java)
    }

    @Test
    fun rawRowsLeadToTheAiCallSettingsScreen() {
        val keys = ArrayList<String>()
        query(SearchIndexablesContract.INDEXABLES_RAW_PATH).use { c ->
            while (c.moveToNext()) {
                keys += c.getString(c.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_KEY))
                val target = Intent(c.getString(c.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_INTENT_ACTION)))
                    .setPackage(c.getString(c.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_INTENT_TARGET_PACKAGE)))
                val targetClass = c.getString(c.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_INTENT_TARGET_CLASS))
                assertEquals(AigcSettingsActivity::class.java.name, targetClass)
                // Resolving the intent also checks the manifest filter, since the row's action and
                // package must lead to the same class the row names.
                assertEquals(targetClass, app.packageManager.resolveActivity(target, 0)?.activityInfo?.name)
            }
        }
        // 46 keys in all, among them plain keys with their "_#AI" copies, as the title and
        // abouts_us pairs show.
        assertEquals(46, keys.size)
        assertTrue(keys.containsAll(listOf("title", "title_#AI", "abouts_us", "abouts_us_#AI")))
        // No XML resources are indexed, so every searchable row comes from the raw path.
        query(SearchIndexablesContract.INDEXABLES_XML_RES_PATH).use { assertEquals(0, it.count) }
    }

    @Test
    fun hiddenKeysKeepOneCopyPerRowAndFollowTheAutoRecordSwitches() {
        var hidden = nonIndexableKeys()
        // Not a system clone user: the plain copies are hidden, the "_#AI" copies stay, but for
        // the two call-summary rows that are hidden in both copies.
        assertTrue(hidden.containsAll(listOf("title", "abouts_us", "phone_number", "phone_number_#AI")))
        assertFalse(hidden.contains("abouts_us_#AI"))
        assertTrue(hidden.contains("switch_auto_record_#AI"))

        // With both switches on, the two "_#AI" auto-record rows are no longer hidden.
        SubtitlePrefDb.setAutoRecordEnabled(true)
        SubtitlePrefDb.setAutoSmartVoiceSwitch(true)
        hidden = nonIndexableKeys()
        assertFalse(hidden.contains("switch_auto_record_#AI"))
        assertFalse(hidden.contains("supported_apps_record_#AI"))
    }

    /**
     * generateSequence stops at the first null, so reading ends when moveToNext returns false, and
     * use then closes the cursor.
     */
    private fun nonIndexableKeys(): List<String> = query(SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
    }

    /**
     * !! fails the test if the resolver finds no provider for the URI and returns null.
     */
    private fun query(path: String): Cursor =
        app.contentResolver.query(Uri.parse("content://$AUTHORITY/$path"), null, null, null, null)!!

    private companion object {
        const val AUTHORITY = "com.coloros.accessibilityassistant.aigcsearch"
    }
}
