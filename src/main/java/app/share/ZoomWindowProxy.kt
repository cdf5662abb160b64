/*
 * Wraps OplusZoomWindowManager so callers can ask whether a package supports zoom-window mode and
 * can launch an intent in that mode. Every call catches Throwable, so devices without the service
 * or its classes don't crash. The support check then reports false. The launch falls back to an
 * ordinary startActivity with the same intent.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.oplus.wrapper.os.UserHandle
import com.oplus.zoomwindow.OplusZoomWindowManager

object ZoomWindowProxy {

    @JvmStatic
    fun isSupportZoomMode(context: Context, pkg: String): Boolean {
        return try {
            val zoomWindow: OplusZoomWindowManager = OplusZoomWindowManager.getInstance()
            // Queried for the current user, with this app as the caller and null for the last
            // argument.
            zoomWindow.isSupportZoomMode(pkg, UserHandle.myUserId(), context.packageName, null)
        } catch (e: Throwable) {
            Log.e("OplusZoomWindowManagerProxy", "isSupportZoomMode failed: ${e.message}")
            false
        }
    }

    @JvmStatic
    fun startZoomWindow(context: Context, intent: Intent) {
        try {
            val bundle = Bundle()
            // The window-mode extra is passed to the manager as given.
            bundle.putInt("extra_window_mode", 100)
            // The flag is added before the zoom attempt, so it also holds for the fallback launch,
            // which may come from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val zoomWindow: OplusZoomWindowManager = OplusZoomWindowManager.getInstance()
            zoomWindow.startZoomWindow(
                intent, bundle, UserHandle.myUserId(), context.packageName
            )
        } catch (e: Throwable) {
            Log.e("OplusZoomWindowManagerProxy", "startZoomWindow failed: ${e.message}")
            // Falls back to a normal launch; an exception thrown here is not caught.
            context.startActivity(intent)
        }
    }
}
