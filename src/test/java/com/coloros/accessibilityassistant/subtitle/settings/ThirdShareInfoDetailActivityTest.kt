/*
 * Tests the notice about third-party sharing by calling its first clickable link directly and
 * checking the intent that results. links() collects every ClickableSpan in any TextView of the
 * tree, visible or not. Calling onClick on the span avoids having to work out tap coordinates.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The third-party sharing notice follows its link to the provider's privacy page. */
@RunWith(RobolectricTestRunner::class)
class ThirdShareInfoDetailActivityTest {

    /**
     * Unlike the text helpers in the other tests, this walk does not check visibility. A TextView
     * whose text is not a Spanned contributes no links.
     */
    private fun links(view: View): List<Pair<TextView, ClickableSpan>> = when (view) {
        is TextView -> (view.text as? Spanned)?.let { text ->
            text.getSpans(0, text.length, ClickableSpan::class.java).map { view to it }
        } ?: emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { links(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun tappingTheProviderLinkOpensItsPrivacyPage() {
        val activity = Robolectric.buildActivity(ThirdShareInfoDetailActivity::class.java).setup().get()
        // Runs the delayed main-thread work so that the linked text has been set.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()

        // Takes the first span in depth-first order, and throws if the screen has no links, so the
        // notice's provider link must come before any other link.
        val (view, link) = links(activity.window.decorView).first()
        link.onClick(view)

        val opened = shadowOf(activity).nextStartedActivity
        // The link must open a view intent for the provider's privacy page.
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://learn.microsoft.com/en-us/legal/cognitive-services/speech-service/" +
            "speech-to-text/data-privacy-security", opened.dataString)
    }
}
