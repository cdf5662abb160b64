/*
 * Holds a non-null list of prompt strings, which may be empty.
 */
package com.oplus.ai.sdk.multimodal.result

data class PromptData(
    val prompts: List<String>
)
