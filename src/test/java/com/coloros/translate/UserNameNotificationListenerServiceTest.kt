/*
 * Posts hand-built status bar notifications straight to the listener service. It then reads back
 * the name that the name manager stores for the posting package. Texts that are not calls leave
 * the stored name empty. For one package the channel also decides whether the title is kept.
 */
package com.coloros.translate

import android.app.Notification
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.text.SpannableString
import android.text.style.StyleSpan
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The caller's name is taken from a third-party app's call notification. */
@RunWith(RobolectricTestRunner::class)
class UserNameNotificationListenerServiceTest {

    /**
     * Creating the service is all the secure-setting test needs, since it posts nothing.
     */
    private val service = Robolectric.buildService(UserNameNotificationListenerService::class.java).create().get()

    /**
     * The name manager's state outlives a test instance, so it is reset after each test.
     */
    @After
    fun tearDown() = ThirdAppUserNameManager.resetUserName()

    @Test
    fun callNotificationTitleBecomesTheCallersName() {
        service.onNotificationPosted(notification(QQ, "Alice", "Voice call"))

        assertEquals("Alice", ThirdAppUserNameManager.getThirdAppUserName(QQ))
    }

    @Test
    fun startingEnablesTheListenerInTheSecureSetting() {
        assertEquals(
            "com.coloros.accessibilityassistant/com.coloros.translate.UserNameNotificationListenerService",
            Settings.Secure.getString(RuntimeEnvironment.getApplication().contentResolver, "enabled_notification_listeners")
        )
    }

    @Test
    fun styledCallTextCountsAsACall() {
        // A bold span covers the first five characters, and the text still counts as a call.
        val text = SpannableString("Voice call").apply { setSpan(StyleSpan(1), 0, 5, 0) }
        service.onNotificationPosted(notification(QQ, "Erin", text))

        assertEquals("Erin", ThirdAppUserNameManager.getThirdAppUserName(QQ))
    }

    @Test
    fun onlyCallsCountAndOnlyTheFirstNameIsKept() {
        service.onNotificationPosted(notification(QQ, "Bob", "See you tomorrow"))
        assertEquals("", ThirdAppUserNameManager.getThirdAppUserName(QQ))

        // WeChat counts only on its reminder channel
        service.onNotificationPosted(notification(WE_CHAT, "Carol", "Video call", "messages"))
        assertEquals("", ThirdAppUserNameManager.getThirdAppUserName(WE_CHAT))
        service.onNotificationPosted(notification(WE_CHAT, "Carol", "Video call", "reminder_channel_id"))
        assertEquals("Carol", ThirdAppUserNameManager.getThirdAppUserName(WE_CHAT))

        // This text leaves the package's name empty.
        service.onNotificationPosted(notification(QQ, "Dave", "Call in progress"))
        assertEquals("", ThirdAppUserNameManager.getThirdAppUserName(QQ))
    }

    /**
     * Builds a posted notification with the given title, text and channel. The package and op
     * package are the same, with id 1, no tag, uid and pid 0, the current user and post time 0.
     */
    private fun notification(pkg: String, title: String, text: CharSequence, channel: String = "calls"): StatusBarNotification {
        val n = Notification.Builder(RuntimeEnvironment.getApplication(), channel)
            .setContentTitle(title)
            .setContentText(text)
            .build()
        return StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0L)
    }

    /**
     * Package names of the third-party apps whose names are tracked.
     */
    private companion object {
        const val QQ = "com.tencent.mobileqq"
        const val WE_CHAT = "com.tencent.mm"
    }
}
