package webbridge

import androidx.annotation.Keep

/** The text the page asks the host to show as a toast (instruction "showToast"). */
@Keep
data class ToastMessage(val message: String = "")
