package com.coloros.accessibilityassistant

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.subtitle.PrivacyPolicyActivity
import com.coloros.accessibilityassistant.utils.ClickThrottle
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The user notice that [notice] opens, answered as a new user would: the statement's [button], then
 * "agree" on the experience plan where the flow asks it.
 */
internal fun answerNotice(notice: Intent, button: Int = R.string.color_accessibility_statement_contine) {
    // the AI authorisation drops a guide started within 1 s of another: forget earlier tests' guides
    (ClickThrottle::class.java.getDeclaredField("clickTimes").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    Robolectric.buildActivity(PrivacyPolicyActivity::class.java, notice).setup()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val statement = ShadowDialog.getLatestDialog()
    find(statement.window!!.decorView, RuntimeEnvironment.getApplication().getString(button))!!.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val plan = ShadowDialog.getLatestDialog()
    if (plan !== statement && plan is AlertDialog && plan.isShowing) plan.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

/** Idles the main looper until [done], for up to 10 s: the notice checks the authorisation off the main thread. */
internal fun idleUntil(done: () -> Boolean) {
    repeat(200) { if (!done()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } }
}

private fun find(view: View, text: String): View? = when (view) {
    is TextView -> view.takeIf { it.text.toString() == text }
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
    else -> null
}
