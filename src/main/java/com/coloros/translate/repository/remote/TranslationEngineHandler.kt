/*
 * Holds the current translation engine reference, set or cleared through the setter, and offers an
 * abstract ITranslateListener.Stub base.
 */
package com.coloros.translate.repository.remote

import com.coloros.translate.engine.ITranslateEngine
import com.coloros.translate.engine.ITranslateListener

class TranslationEngineHandler {
    private var translateEngine: ITranslateEngine? = null // 用于翻译的引擎

    fun setTranslateEngine(engine: ITranslateEngine?) {
        translateEngine = engine
    }

    abstract class TranslateListener : ITranslateListener.Stub()
}
