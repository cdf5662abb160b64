/*
 * Sets non-default voice and language values and turns the auto-record switch on. It then calls
 * recover through the service's binder and checks that recovery reports success and that these
 * three values are back to zero or off. It also checks that the default shared preferences file,
 * named after the package with _preferences, holds no entries.
 */
package com.coloros.accessibilityassistant.support

import android.content.Context
import android.content.Intent
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.commons.service.RecoveryService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** A settings reset puts voice, language and the app's own settings back to their defaults. */
@RunWith(RobolectricTestRunner::class)
class AccessibilityRecoveryServiceTest {

    @Test
    fun recoveryResetsVoiceLanguageAndAppSettings() {
        val app = RuntimeEnvironment.getApplication()
        ConfigPrefs.voiceType = 2
        ConfigPrefs.languageType = 5
        SubtitlePrefDb.setAutoRecordSwitch(true, sync = true)
        val service = Robolectric.buildService(AccessibilityRecoveryService::class.java).create().get()

        // The binder comes from onBind with an empty intent and is cast to the recovery binder
        // type, so any other binder type throws here.
        val recovered = (service.onBind(Intent()) as RecoveryService.RecoveryBinder).recover()
        // Runs work the recovery posted to the main looper before the state is read.
        ShadowLooper.idleMainLooper()

        assertTrue(recovered)
        assertEquals(0, ConfigPrefs.voiceType)
        assertEquals(0, ConfigPrefs.languageType)
        assertEquals(false, SubtitlePrefDb.isAutoRecordSwitchOn())
        assertTrue(app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).all.isEmpty())
    }
}
