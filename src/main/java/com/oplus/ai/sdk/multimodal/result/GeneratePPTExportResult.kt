/*
 * Holds the URL of an exported PPT file.
 */
package com.oplus.ai.sdk.multimodal.result

data class GeneratePPTExportResult(var file_url: String)
