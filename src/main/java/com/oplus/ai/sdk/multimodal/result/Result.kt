/*
 * Pairs the generated writing text with its writing context; both are non-null strings.
 */
package com.oplus.ai.sdk.multimodal.result

data class Result(
    var writing: String, var writingContext: String
)
