/*
 * Checks the JSON that TextIntentHelper.createScheduleByTextIntent hands to the text intent
 * provider, using a fake provider that keeps the extras of its call. The event is JSON nested as a
 * string inside msgBody's JSON, so quotes and backslashes are escaped twice on the way and must
 * come back unchanged.
 */
package app.share

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A schedule goes to the text intent service as JSON whose "text" holds the event as JSON. */
@RunWith(RobolectricTestRunner::class)
class TextIntentHelperTest {

    class TextIntentService : ContentProvider() {
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
            // Kept in the companion because Robolectric creates this provider, which leaves the
            // test no handle on the instance.
            sent = extras
            return null
        }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun titleAndLocationWithQuotesAndBackslashesReachTheCalendarIntact() {
        // Registers the fake under the authority the helper calls, so the call reaches it inside
        // the test.
        Robolectric.buildContentProvider(TextIntentService::class.java)
            .create("com.coloros.colordirectservice.provider.TextIntentActionProviderImpl")
        val app = RuntimeEnvironment.getApplication()

        assertTrue(TextIntentHelper.createScheduleByTextIntent(app, "1000", true, "Tea \"at\" five", "Room C:\\2"))

        val body = JSONObject(sent!!.getString("msgBody")!!)
        assertEquals(5, body.getInt("type"))
        // Example: the title Tea "at" five must read back with its quotes, and Room C:\2 with its
        // single backslash, after both layers of JSON are parsed.
        val event = JSONObject(body.getString("text"))
        assertEquals(1000L, event.getLong("startTimeMills"))
        assertEquals("Tea \"at\" five", event.getString("title"))
        assertEquals("Room C:\\2", event.getString("location"))
    }

    companion object {
        var sent: Bundle? = null
    }
}
