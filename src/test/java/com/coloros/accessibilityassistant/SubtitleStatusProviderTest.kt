/*
 * Calls SubtitleStatusProvider's methods the way another app would and checks the replies and the
 * stored settings. The first test installs an audiomonitor package whose application meta-data
 * sets third_call_summary_support. With that package present, the settings update returns result
 * code 0, writes a secure setting and stores the switches in PreferenceStore. The second test
 * installs no such package and expects -1, with nothing written.
 */
package com.coloros.accessibilityassistant

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.coloros.accessibilityassistant.utils.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Other apps read the subtitle and AI switch state and hand over their AI speech settings. */
@RunWith(RobolectricTestRunner::class)
class SubtitleStatusProviderTest {

    private val uri = Uri.parse("content://com.coloros.accessibilityassistant.SubtitleStatusProvider")

    @Test
    fun reportsStatusAndStoresAiSpeechSettings() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(SubtitleStatusProvider::class.java)
        // The package carries the meta-data flag; the second test, which lacks this package, is
        // refused.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.oplus.audiomonitor"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.oplus.audiomonitor"
                metaData = Bundle().apply { putBoolean("third_call_summary_support", true) }
            }
        })

        // The defaults -1 and true are the opposite of the expected values, so a missing key fails
        // the assert.
        assertEquals(0, app.contentResolver.call(uri, "getRunningStatus", null, null)!!.getInt("status", -1))
        assertFalse(app.contentResolver.call(uri, "getAiSwitchStatus", null, null)!!.getBoolean("status", true))
        val result = app.contentResolver.call(uri, "call_update_ai_speech_settings", null, Bundle().apply {
            putInt("ai_speech_auto_switch", 1)
            putInt("record_auto_switch", 1)
            putStringArray("record_package_switch", arrayOf("com.tencent.mm", "com.whatsapp"))
        })!!

        assertEquals(0, result.getInt("result_code"))
        assertEquals(1, Settings.Secure.getInt(app.contentResolver, "accessibility_notify_settings"))
        assertEquals(1, PreferenceStore.get<Int>("ai_speech_auto_switch", 0))
        // The string array is stored as one comma-joined string, in the order it was given.
        assertEquals("com.tencent.mm,com.whatsapp", PreferenceStore.get("record_package_switch", ""))
    }

    @Test
    fun aiSpeechSettingsAreRefusedWithoutThirdPartyCallSummary() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(SubtitleStatusProvider::class.java)

        val result = app.contentResolver.call(uri, "call_update_ai_speech_settings", null, Bundle().apply {
            putInt("ai_speech_auto_switch", 1)
        })!!

        assertEquals(-1, result.getInt("result_code"))
        assertEquals(0, PreferenceStore.get<Int>("ai_speech_auto_switch", 0))
        // The -1 default tells an unwritten setting apart from a written 0.
        assertEquals(-1, Settings.Secure.getInt(app.contentResolver, "accessibility_notify_settings", -1))
    }
}
