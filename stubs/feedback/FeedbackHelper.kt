/*
 * Stand-in for the feedback SDK's feedback.FeedbackHelper: clearPrivacy forgets what the user
 * agreed to share with the feedback page (the sharing switches and the open id).
 */
package feedback

import android.content.Context
import feedbacksdk.FeedbackSdk

object FeedbackHelper {
    @JvmStatic
    fun clearPrivacy(context: Context) {
        FeedbackSdk.clearPrivacy()
    }
}
