package app.asrengine

import android.content.Context

/**
 * Builds the file ASR engine for a type; packageName names the client asking for it.
 */
interface AsrEngineFactory {
    fun createEngine(context: Context, type: String, packageName: String?): Any?
}
