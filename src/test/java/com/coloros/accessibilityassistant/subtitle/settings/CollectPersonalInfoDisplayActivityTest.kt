/*
 * Tests the collected-data screens. An operation is recorded through CollectOperationUtil, and the
 * matching row on the detail list is opened. The page that row starts is then checked for the
 * collection count, the masked value and the labels. The count is loaded off the main thread, so
 * the test polls the visible text. The period menu is a popup over the rows and switches the
 * window between 7 and 30 days.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import com.coloros.accessibilityassistant.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A collected-data item opens its page with the count and the masked value. */
@RunWith(RobolectricTestRunner::class)
class CollectPersonalInfoDisplayActivityTest {

    /**
     * Collects the text of each shown TextView in the tree and skips hidden subtrees, so the
     * checks see only what is on screen.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun phoneNumberItemShowsHowOftenItWasCollectedAndTheNumberMasked() {
        // Records one phone-number collection, so the 7-day count queried below is at least 1.
        CollectOperationUtil.recordOperation("collect_info_account_phone", "13812345678")
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        val list = Robolectric.buildActivity(CollectPersonalInfoDetailActivity::class.java).setup().get()
        val listFragment = list.supportFragmentManager
            .findFragmentByTag("subtitle_private_collect_tag") as PreferenceFragmentCompat

        listFragment.findPreference<Preference>("collect_info_account_phone")!!.performClick()
        val opened = shadowOf(list).nextStartedActivity
        // The row passes its own preference key to the display page under "fragment_key", and the
        // page uses it to decide which item to show.
        assertEquals("collect_info_account_phone", opened.getStringExtra("fragment_key"))
        val page = Robolectric.buildActivity(CollectPersonalInfoDisplayActivity::class.java, opened).setup().get()
        val count = CollectOperationUtil.queryOperationCount("collect_info_account_phone", 7)
        // The expected label is formatted with the same plural resource and count, so the check
        // holds for any count, not just 1.
        val countText = page.resources.getQuantityString(R.plurals.unit_items, count, count)
        // the count is read off the main thread
        for (i in 0 until 500) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            if (texts(page.window.decorView).contains(countText)) break
            Thread.sleep(10)
        }

        assertTrue(count >= 1)
        assertTrue(texts(page.window.decorView).contains(countText))
        // The stored number is shown with only its first three and last two digits kept and the
        // middle six replaced by "*".
        assertTrue(texts(page.window.decorView).contains("138******78"))
        assertTrue(texts(page.window.decorView).containsAll(listOf(page.getString(R.string.collect_info_function_scenarios),
            page.getString(R.string.collect_info_status), page.getString(R.string.collect_info_seven_day))))

        // the period menu over the rows switches the window between 7 and 30 days
        val period = page.findViewById<TextView>(R.id.recently_menu_tv)
        fun choose(position: Int) {
            // Advances the looper clock by one second before each pick, so two picks made in a row
            // are not dropped by the menu's 500 ms guard.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the menu ignores a second pick within 500 ms
            page.findViewById<View>(R.id.recently_container).performClick()
            // The menu is a PopupWindow, not a dialog, so it is found through the application
            // shadow.
            val menu = shadowOf(page.application).latestPopupWindow
            assertTrue(menu.isShowing)
            (menu.contentView as ListView).performItemClick(null, position, position.toLong())
            // A pick must close the menu before the label is checked.
            assertFalse(menu.isShowing)
        }
        choose(1)
        assertEquals(page.getString(R.string.collect_info_one_month), period.text.toString())
        choose(0)
        assertEquals(page.getString(R.string.collect_info_seven_day), period.text.toString())
    }
}
