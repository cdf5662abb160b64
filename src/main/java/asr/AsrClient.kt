package asr

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

/**
 * The view of a system toast (layout_toast): its message and its icon.
 */
class AsrClient(context: Context) {

    private val view: View = LayoutInflater.from(context).inflate(R.layout.layout_toast, null)

    fun getView(): View = view

    fun setMessage(message: String) {
        view.findViewById<TextView>(R.id.text).text = message
    }

    /** Shows the given drawable as the toast's icon. */
    fun setType(iconRes: Int) {
        view.findViewById<ImageView>(R.id.toast_bg).setImageResource(iconRes)
    }
}
