/*
 * Drives the statement pages as Robolectric activities and checks what a user sees: each page's
 * expected string, the links inside the privacy texts and where they lead, the saved copy of the
 * policy, and closing on a local broadcast. Two private walkers read the view tree from the
 * window's decor view. texts collects the strings of shown text views, and links collects each
 * clickable span together with its view. Pages that build their text off the main thread are
 * polled by running main-looper tasks and sleeping until the text shows up.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Each statement page opens, shows its text and follows its links. */
@RunWith(RobolectricTestRunner::class)
class UseAgreementDetailActivityTest {

    /**
     * Walks the tree depth-first in child order. A view that is not shown drops its whole subtree,
     * because isShown is tested before the type. Any TextView subclass, such as a Button, counts
     * with its text as a string.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Unlike texts, this walker includes hidden views. Only text kept as Spanned yields links, so
     * plain String text gives none. Each pair keeps its view so that a span's onClick can be
     * called with the view it sits in.
     */
    private fun links(view: View): List<Pair<TextView, ClickableSpan>> = when (view) {
        is TextView -> (view.text as? Spanned)?.let { text ->
            text.getSpans(0, text.length, ClickableSpan::class.java).map { view to it }
        } ?: emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { links(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun eachStatementPageOpensAndShowsItsText() {
        // Each page is paired with a string resource it must show, and the resource is resolved
        // through the built activity.
        val pages = listOf(
            UseAgreementDetailActivity::class.java to R.string.domestic_privacy_info_title,
            AccessibilityUserAgreementDetailActivity::class.java to R.string.domestic_user_agreement_title,
            ThirdShareInfoDetailActivity::class.java to R.string.third_share_info_head,
            CollectPersonalInfoDetailActivity::class.java to R.string.collect_info_account_phone,
            CollectPersonalInfoDisplayActivity::class.java to R.string.collect_info_feedback_question,
            SupportedCountryInfoActivity::class.java to R.string.ai_summary_support_region_title,
            WSTechPrivacyDetailActivity::class.java to R.string.domestic_collect_person_info_label,
        )
        for ((page, text) in pages) {
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist before they are read.
            val activity: Activity = Robolectric.buildActivity(page).setup().get()
            // the privacy policy is built after a check on the worker pool
            for (i in 0 until 500) {
                // Runs queued main-thread work, delayed work included, so that results posted back
                // from the worker land. The loop gives up after 500 rounds of roughly 10 ms, about
                // five seconds, and the assertion below then reports the page.
                ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
                if (texts(activity.window.decorView).contains(activity.getString(text))) break
                Thread.sleep(10)
            }
            // The page's simple name is the failure message, so a failure names the page that
            // lacks its text.
            assertTrue(page.simpleName, texts(activity.window.decorView).contains(activity.getString(text)))
        }
    }

    @Test
    fun userAgreementLinksToThePrivacyPolicyPage() {
        // The agreement's text is read once after the main looper runs, with no polling, so its
        // links must exist once the queued tasks finish.
        val agreement = Robolectric.buildActivity(AccessibilityUserAgreementDetailActivity::class.java).setup().get()
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        val title = agreement.getString(R.string.domestic_privacy_info_title)

        // Picks the span whose covered text equals the policy title. first throws if no such link
        // exists.
        val (view, link) = links(agreement.window.decorView).first { (view, span) ->
            val text = view.text as Spanned
            text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString() == title
        }
        link.onClick(view)

        // nextStartedActivity pops the earliest intent the activity started, so only the link's
        // start is checked.
        assertEquals(UseAgreementDetailActivity::class.java.name,
            shadowOf(agreement).nextStartedActivity.component?.className)
    }

    @Test
    fun privacyPolicyLinksOpenTheCollectedDataAndThirdPartyListsAndSaveThePolicy() {
        val policy = Robolectric.buildActivity(UseAgreementDetailActivity::class.java).setup().get()
        // Finds the link whose covered text equals target and clicks it. Each click that starts an
        // activity leaves one intent for nextStartedActivity to pop.
        fun follow(target: String) {
            val (view, link) = links(policy.window.decorView).first { (view, span) ->
                val text = view.text as Spanned
                text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString() == target
            }
            link.onClick(view)
        }
        val download = policy.getString(R.string.domestic_privacy_download_privacy)
        // the policy is built after a check on the worker pool
        for (i in 0 until 500) {
            // Polls until any clickable span exists, because the links appear only once the policy
            // text is built.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            if (links(policy.window.decorView).isNotEmpty()) break
            Thread.sleep(10)
        }

        follow(policy.getString(R.string.domestic_collect_person_info_label))
        assertEquals(CollectPersonalInfoDetailActivity::class.java.name,
            shadowOf(policy).nextStartedActivity.component?.className)
        follow(policy.getString(R.string.domestic_third_share_info_label))
        assertEquals(ThirdShareInfoDetailActivity::class.java.name,
            shadowOf(policy).nextStartedActivity.component?.className)
        // The url is both the link's visible text and the data of the intent that the click
        // starts.
        val url = policy.getString(R.string.privacy_info_url_add)
        follow(url)
        assertEquals(url, shadowOf(policy).nextStartedActivity.dataString)

        // the policy is saved to Documents through the app's file provider, with no file picker
        // FileProvider keeps each authority's roots in a static cache, while each test has its own storage
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // as on a phone, the public folders lie in the external storage (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Read after the override above, so this is the Documents folder inside the external
        // storage.
        val documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
        follow(download)
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        // Each earlier start was already popped, so null here shows that the download link started
        // no activity.
        assertNull(shadowOf(policy).nextStartedActivity)
        // The file name is a string resource plus .txt. readText throws if the file was not
        // written.
        val saved = File(documents, policy.getString(R.string.common_ai_audio_protect_policy) + ".txt").readText()
        // The saved text opens with the policy title on its own line and holds the first detail
        // paragraph formatted with the download label.
        assertTrue(saved.startsWith(policy.getString(R.string.domestic_privacy_info_title) + "\n"))
        assertTrue(saved.contains(policy.getString(R.string.privacy_info_detail_1, download)))
    }

    @Test
    fun pageClosesWhenThePrivacyStatementScreenSaysSo() {
        val activity = Robolectric.buildActivity(UseAgreementDetailActivity::class.java).setup().get()

        // The action must match the one the page listens for. Local broadcasts are delivered
        // through a main-thread handler, hence the looper run before the check.
        LocalBroadcastManager.getInstance(activity)
            .sendBroadcast(Intent("com.coloros.accessibilityassistant.title.PrivacyPolicyActivity"))
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()

        assertTrue(activity.isFinishing)
    }
}
