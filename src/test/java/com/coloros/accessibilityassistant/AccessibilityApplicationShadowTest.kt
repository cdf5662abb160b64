/*
 * Starts the manifest's Application under Robolectric and checks what its start leaves behind.
 * This covers the static context, the four module classes in RouterMap, the subtitle router's
 * service side, and the screen-off flag kept by its broadcast receiver.
 */
package com.coloros.accessibilityassistant

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import com.coloros.accessibilityassistant.fluid.router.FluidModule
import com.coloros.accessibilityassistant.router.RouterMap
import com.coloros.accessibilityassistant.speech.router.SpeechModule
import com.coloros.accessibilityassistant.subtitle.router.SubtitleModule
import com.coloros.accessibilityassistant.subtitle.settings.router.SettingsModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import subtitle.SubtitleImplRouter

/** The manifest's Application starts the modules and the base application. */
@RunWith(RobolectricTestRunner::class)
class AccessibilityApplicationShadowTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun startRegistersModulesContextAndScreenReceiver() {
        assertTrue(app is AccessibilityApplicationShadow)
        assertSame(app, AccessibilityApplication.sContext)
        // Each name must match the class that ModuleInitApp.registerRouter registers.
        assertEquals(SubtitleModule::class.java.name, RouterMap.getSubtitleImplClassName())
        assertEquals(SpeechModule::class.java.name, RouterMap.getSpeechImplClassName())
        assertEquals(SettingsModule::class.java.name, RouterMap.getSettingsImplClassName())
        assertEquals(FluidModule::class.java.name, RouterMap.getFluidImplClassName())
        assertNotNull(SubtitleImplRouter.instance.getServiceInterface())

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Broadcasts reach receivers through the main looper, so the looper is run before each
        // check.
        ShadowLooper.idleMainLooper()
        assertTrue(AccessibilityApplication.isScreenOff.get())
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        ShadowLooper.idleMainLooper()
        assertFalse(AccessibilityApplication.isScreenOff.get())
    }

    @Test
    fun screenOnClearsScreenOffOnlyWhenUnlocked() {
        val keyguard = shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
        // Sets the flag first so that the screen-on checks start from a known state.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        ShadowLooper.idleMainLooper()

        keyguard.setKeyguardLocked(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Lets 200 ms of main-looper time pass, so any work the receiver posts with a delay within
        // that span runs before the check.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(AccessibilityApplication.isScreenOff.get())

        // The same broadcast with the keyguard unlocked must clear the flag, so the receiver's
        // result depends on the lock state and not only on screen on.
        keyguard.setKeyguardLocked(false)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertFalse(AccessibilityApplication.isScreenOff.get())
    }
}
