package com.coloros.accessibilityassistant

import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The card host's calls reach the card that SubtitleCardManager asked for. */
@RunWith(RobolectricTestRunner::class)
class SubtitleCardProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val card = Uri.parse("content://com.coloros.accessibilityassistant.SubtitleCardProvider")

    private var cardId: String? = null

    /** The host ends the card once the test is over. */
    @After
    fun destroyCard() {
        cardId?.let { app.contentResolver.call(card, "onDestroy", it, null) }
    }

    @Test
    fun closeClickOnTheCreatedCardStopsTheSubtitleService() {
        createCombinedCard("card-9")

        app.contentResolver.call(card, "onCloseClick", null, Bundle().apply { putString("service_id", "card-9") })

        assertEquals(SubtitleService::class.java.name, waitForStoppedService())
    }

    @Test
    fun closeClickWithoutServiceIdReachesTheCombinedCardEvenInPowerSaveMode() {
        createCombinedCard("card-10")
        Settings.System.putInt(app.contentResolver, "super_powersave_mode_state", 1)

        app.contentResolver.call(card, "onCloseClick", null, null)

        assertEquals(SubtitleService::class.java.name, waitForStoppedService())
    }

    /**
     * The app asks for its combined card and the card host creates it. A close click within
     * 500 ms (wall clock) of the one before is dropped, so the card is made that long after.
     */
    private fun createCombinedCard(serviceId: String) {
        Thread.sleep(500)
        cardId = serviceId
        Robolectric.setupContentProvider(SubtitleCardProvider::class.java, card.authority)
        SubtitleCardManager.instance.showPanel(app)
        app.contentResolver.call(card, "onCardCreate", serviceId, null)
    }

    /** Calls are handled on a pool thread; the service stop follows on the main thread. */
    private fun waitForStoppedService(): String? {
        repeat(200) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            shadowOf(app).nextStoppedService?.let { return it.component?.className }
            Thread.sleep(10)
        }
        return null
    }
}
