/*
 * Holds a supported-language payload whose fields are all nullable, so readers must null-check
 * each one.
 */
package com.oplus.ai.sdk.multimodal.result

data class GetSupportLanListResultData(
    val version: String?,
    val language: String?,
    val supportLanguages: List<String>?,
    var extend: Map<String, Any>?
)
