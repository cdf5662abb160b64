package com.oplus.note.semantic.ssa.api

import android.annotation.SuppressLint
import com.oplus.note.semantic.ssa.AbiLogUtil

@SuppressLint("StaticFieldLeak")
object SemanticFactory {
    private const val TAG = "SemanticFactory"
    /**
     * Holds a single implementation, and get() returns null until register() is called.
     */
    private var agent: ISemanticTool? = null

    /**
     * get the semantic implement
     * @return if the agent is null, return null
     */
    @JvmStatic
    fun get(): ISemanticTool? {
        AbiLogUtil.d(TAG, "get SemanticFactory is ${agent != null}")
        return agent
    }

    /**
     * register the implement of semantic tool
     * @param agent is the semantic tool
     */
    @JvmStatic
    fun register(agent: ISemanticTool) {
        // A later call replaces the earlier agent without calling its release().
        this.agent = agent
    }
}
