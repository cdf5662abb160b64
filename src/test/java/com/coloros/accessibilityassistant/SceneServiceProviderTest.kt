/*
 * Calls the scene service provider through the content resolver, as the scene service would: first
 * the config request, then an app-enter event. The enter event's checks run on another thread and
 * the card broadcast follows later. The test therefore polls the recorded broadcasts for up to
 * about five seconds, 100 passes of 50 ms, instead of idling the looper. The second test shows
 * that a config request also clears the flag that asks for a config update.
 */
package com.coloros.accessibilityassistant

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallEntranceData
import com.coloros.accessibilityassistant.utils.SceneServiceUtils
import com.oplus.app.OplusAppEnterInfo
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The scene service gets the activity list and, on an app switch, the app recommends its card. */
@RunWith(RobolectricTestRunner::class)
class SceneServiceProviderTest {

    private val uri = Uri.parse("content://com.coloros.accessibilityassistant.SceneServiceProvider")

    @Test
    fun appSwitchConfigAndEnterEventSendTheRecommendCard() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(SceneServiceProvider::class.java)

        val config = app.contentResolver.call(uri, "request_app_switch_config", null, null)!!
        // The config lists at least one activity.
        assertTrue(config.getStringArrayList("activityList")!!.isNotEmpty())

        // launchedFromPackage is set on the enter info, and the last check shows it becomes
        // CallEntranceData's last call name.
        val enter = OplusAppEnterInfo().apply { launchedFromPackage = "com.tencent.mm" }
        app.contentResolver.call(uri, "notify_app_switch_update", null, Bundle().apply {
            putString("eventName", SceneServiceProvider.EVENT_APP_ENTER)
            putParcelable("sourceInfo", enter)
        })

        // The checks run on the pool and the card goes out a second later.
        val sent = shadowOf(app).broadcastIntents
        var card: Intent? = null
        for (i in 0 until 100) {
            // Read under the list's lock, since broadcasts may be added while the test looks.
            card = synchronized(sent) { sent.firstOrNull { it.action == SceneServiceProvider.SEEDING_CARD_ACTION } }
            if (card != null) break
            Thread.sleep(50)
        }
        // The card must be sent with flag START and carry initData titled like the tile label.
        assertEquals("START", card!!.getStringExtra(SeedlingTool.EXTRA_FLAG))
        val initData = JSONObject(card.getStringExtra(SeedlingTool.EXTRA_DATA)!!).getJSONObject("initData")
        assertEquals(app.getString(R.string.global_aigc_settings_title), initData.getString("title"))
        assertEquals("com.tencent.mm", CallEntranceData.getLastCallName())
    }

    @Test
    fun configRequestRecordsTheAppsVersionSoNoFurtherUpdateIsAsked() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(SceneServiceProvider::class.java)
        // The flag is true before any request, and a single config request turns it false.
        assertTrue(SceneServiceUtils.isCallSceneserviceUpdateConfig())

        app.contentResolver.call(uri, "request_app_switch_config", null, null)

        assertFalse(SceneServiceUtils.isCallSceneserviceUpdateConfig())
    }
}
