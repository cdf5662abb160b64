/*
 * Builds a new FileAsrRecordEngine from context and type on every createEngine call; packageName
 * is only logged.
 */
package app.asr2

import android.content.Context
import app.asrengine.AsrEngineFactory
import app.util2.LogUtils

class FileAsrEngineFactory : AsrEngineFactory {
    override fun createEngine(context: Context, type: String, packageName: String?): Any? {
        LogUtils.info("FileAsrEngineImpl", "getEngine, type = $type, pckName = $packageName")
        return FileAsrRecordEngine(context, type)
    }

    companion object {
    }
}
