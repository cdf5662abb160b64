/*
 * Holds a file's size and URL, both as nullable strings.
 */
package com.oplus.ai.sdk.multimodal.result

data class FileData (
    var fileSize: String?,
    var fileUrl: String?
)
