package com.coloros.accessibilityassistant.utils

import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.core.content.res.ResourcesCompat
import com.coloros.accessibilityassistant.AccessibilityApplication
import java.util.Locale

abstract class ResourceUtils {
    companion object {
        fun getColor(id: Int): Int {
            return AccessibilityApplication.sContext.getColor(id)
        }

        fun getDrawable(id: Int): Drawable? {
            // A null theme means theme attributes in the drawable are not resolved.
            return ResourcesCompat.getDrawable(AccessibilityApplication.sContext.resources, id, null)
        }

        fun getString(id: Int): String {
            return AccessibilityApplication.sContext.getString(id)
        }

        fun getDimensionPixelSize(id: Int): Int {
            return AccessibilityApplication.sContext.resources.getDimensionPixelSize(id)
        }

        // Other names callers use for the companion and for getString.
        val helper: Companion get() = this
        val instance: Companion get() = this
        fun getString3(id: Int): String = getString(id)
        fun orDefault(value: String?, defaultValue: () -> String): String = value.ifEmpty(defaultValue)

        fun getDimensionPixelOffset(id: Int): Int {
            return AccessibilityApplication.sContext.resources.getDimensionPixelOffset(id)
        }

        // picks the value for a tablet, an unfolded device or any other device
        fun chooseByFoldState(normalId: Int, unfoldId: Int, foldId: Int): Int {
            // The tablet check comes first, so a tablet always gets normalId even if the fold
            // checks would also pass.
            return if (ScreenUtils.isTabletDevice()) {
                normalId
            } else if (ScreenUtils.isFeatureSupported() && ScreenUtils.isFoldFeatureReady()) {
                unfoldId
            } else {
                foldId
            }
        }

        fun getStringWithArgs(id: Int, vararg formatArgs: Any?): String {
            return AccessibilityApplication.sContext.getString(id, *formatArgs)
        }

        // Card status text: the cards hand in the string id of the title their presenter gave
        // (done, failed, generating ...), as SummaryCardDataBuilder.isSaveToNoteStatus reads it.
        fun getStatusText(status: Int): String = getString(status)
        fun getStatusString(status: Int): String = getStatusText(status)
        fun getSummaryStatusString(status: Int): String = getStatusText(status)

        fun isRtl(): Boolean {
            // 1 is the right-to-left layout direction.
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1
        }
    }
}
