package floatwindow

import android.content.Context
import android.view.View
import android.view.WindowManager
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * Adds the app's floating windows (subtitles, float panel, cards' place holders, toasts) to the
 * window manager of the given context.
 */
object FloatWindowHelper {

    private const val TAG = "FloatWindowHelper"

    /**
     * Adds [view] as a window with [params]. A view that already has a window, or a window the
     * system refuses (no overlay permission, bad token), is only logged, so the caller goes on.
     */
    @JvmStatic
    fun addView(context: Context, view: View?, params: WindowManager.LayoutParams?): Boolean {
        if (view == null || params == null) {
            AppLog.warn(TAG, "addView: view or params is null")
            return false
        }
        if (view.isAttachedToWindow) {
            AppLog.warn(TAG, "addView: view already added")
            return false
        }
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return false
        return try {
            windowManager.addView(view, params)
            true
        } catch (e: RuntimeException) {
            AppLog.error(TAG, "addView failed: $e")
            false
        }
    }

    /** Adds a floating window that moves with the user's drag: without the system's move animation. */
    @JvmStatic
    fun addFloatView(context: Context, view: View?, params: WindowManager.LayoutParams?): Boolean {
        params?.let { FlagHelper.applyFlag(it, FlagHelper.PRIVATE_FLAG_NO_MOVE_ANIMATION) }
        return addView(context, view, params)
    }

    /** Sets the hidden private flags of window layout params. */
    object FlagHelper {

        /** WindowManager.LayoutParams.PRIVATE_FLAG_NO_MOVE_ANIMATION (hidden). */
        const val PRIVATE_FLAG_NO_MOVE_ANIMATION = 0x40

        /** Adds [flag] to the params' private flags; returns false where the field can't be set. */
        @JvmStatic
        fun applyFlag(params: WindowManager.LayoutParams, flag: Int): Boolean {
            return try {
                val field = WindowManager.LayoutParams::class.java.getField("privateFlags")
                field.setInt(params, field.getInt(params) or flag)
                true
            } catch (e: ReflectiveOperationException) {
                AppLog.warn(TAG, "applyFlag failed: $e")
                false
            }
        }
    }
}
