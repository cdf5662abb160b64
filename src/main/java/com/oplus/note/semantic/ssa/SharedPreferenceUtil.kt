/*
 * Stores and reads the semantic model's version name in a private preferences file, which
 * SemanticTool uses to decide whether to recopy model files.
 */
package com.oplus.note.semantic.ssa

import android.content.Context

object SharedPreferenceUtil {
    const val VERSION_NAME = "version_name"
    const val SHARED_PREFERENCES_NAME = "semantic_tool"

    @JvmStatic
    fun getVersionName(context: Context): String? {
        // Returns "" when no version has been stored yet.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(VERSION_NAME, "")
    }

    @JvmStatic
    fun setVersionName(context: Context, newVersion: String?) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().apply {
            putString(VERSION_NAME, newVersion)
            apply()
        }
    }
}
