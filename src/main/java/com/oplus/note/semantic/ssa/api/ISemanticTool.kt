/*
 * Contract for a semantic tool: load its model and turn text or a parser result into a
 * SemanticTime.
 */
package com.oplus.note.semantic.ssa.api

import android.content.Context
import com.oplus.note.semantic.ssa.base.SemanticTime

interface ISemanticTool {

    fun initModel(context: Context): Boolean

    /**
     * debug defaults to false.
     */
    fun install(context: Context, debug: Boolean = false)

    fun process(context: Context, text: String): SemanticTime?

    fun processResult(context: Context, result: String): SemanticTime?

    fun release()
}
