/*
 * Creates a capture record through the factory and checks that releasing it unregisters the audio
 * policy that create registered.
 */
package com.coloros.translate.engine.asr

import android.media.AudioFormat
import android.media.AudioManager
import android.media.audiopolicy.AudioPolicy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AudioRecordFactoryTest {
    @Test
    fun releasingTheRecordUnregistersItsAudioPolicy() {
        val app = RuntimeEnvironment.getApplication()
        // The routing permission is granted so the factory may register its audio policy.
        shadowOf(app).grantPermissions("android.permission.MODIFY_AUDIO_ROUTING")
        val record = AudioRecordFactory.create(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, "media", -1, null)!!
        // Reads the audio manager shadow's private map of registered policies by reflection.
        // single fails unless create registered exactly one.
        val registered = ReflectionHelpers.getField<Map<String, AudioPolicy>>(
            shadowOf(app.getSystemService(AudioManager::class.java)), "registeredAudioPolicies"
        )
        val policy = registered.values.single()

        record.release()

        assertEquals(AudioPolicy.POLICY_STATUS_UNREGISTERED, policy.status)
    }
}
