package com.oplus.aiunit.speech.asr.data

/**
 *
 * Description 二混重试的文件信息类
 *
 */

data class RetryAudioFileInfo(
    val upFilePath: String,
    val downFilePath: String,
    val isSmooth: Boolean? = false,
    val duid: String,
    val queryTime: Long? = 5000,
    val heartTime: Long? = 5000,
    val languageType: String,
    val recordId: String? = null,
)
