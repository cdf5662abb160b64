/*
 * Stand-in for the feedback SDK's entry feedbacksdk.FeedbackSdk (the help-and-feedback page of the
 * phone maker's apps). The page itself is the SDK's and not here: openFeedback builds the request
 * the page would send from what it was given and the device, and hands its items to the request
 * listener.
 */
package feedbacksdk

import android.app.Activity
import android.os.Build
import feedbackmodel.FeedbackItem

object FeedbackSdk {

    interface ImageAccessListener {
        fun onImageAccess(isGranted: Boolean)
    }

    private var primaryColor = 0
    private var titleRes = 0
    private var type = 0
    private var source = 0
    private var openId: String? = null
    private var requestListener: ((List<FeedbackItem>) -> Unit)? = null
    private var imageAccessListener: ImageAccessListener? = null

    /** Whether the user lets the page share logs and screenshots. */
    var logSwitch = false
        private set
    var imageSwitch = false
        private set

    fun setPrimaryColor(color: Int): FeedbackSdk = apply { primaryColor = color }

    fun setSwitchStates(log: Boolean, image: Boolean): FeedbackSdk = apply {
        logSwitch = log
        imageSwitch = image
    }

    fun setTitleRes(resId: Int): FeedbackSdk = apply { titleRes = resId }

    fun setOpenId(id: String): FeedbackSdk = apply { openId = id }

    fun setRequestMadeListener(listener: (List<FeedbackItem>) -> Unit): FeedbackSdk = apply { requestListener = listener }

    /** Null once the activity is finishing: no page can open over it. */
    fun attach(activity: Activity): FeedbackSdk? = if (activity.isFinishing) null else this

    fun setType(type: Int): FeedbackSdk = apply { this.type = type }

    fun setSource(source: Int): FeedbackSdk = apply { this.source = source }

    fun setImageAccessListener(listener: ImageAccessListener): FeedbackSdk = apply { imageAccessListener = listener }

    fun openFeedback(activity: Activity, appId: String) {
        val items = mutableListOf<FeedbackItem>()
        openId?.let { items.add(FeedbackItem.OpenId(it)) }
        items.add(FeedbackItem.Brand(Build.BRAND ?: ""))
        items.add(FeedbackItem.Model(Build.MODEL ?: ""))
        items.add(FeedbackItem.Os(Build.VERSION.RELEASE ?: ""))
        if (logSwitch) {
            items.add(FeedbackItem.Log(appId))
        }
        requestListener?.invoke(items)
    }

    /** Forgets the user's choices and ids, as after the privacy statement is withdrawn. */
    internal fun clearPrivacy() {
        logSwitch = false
        imageSwitch = false
        openId = null
    }
}
