/*
 * Only the package name is required; concurrency defaults to 1 and timeout to 60000 ms.
 */
package com.oplus.aiunit.translation.callback

interface ISpeechConfig {
    /**
     * 并发最大数
     */
    fun getSpeechMaxTaskCount(): Int {
        return 1
    }
    /**
     * 超时时间时长，单位毫秒
     */
    val textToSpeechTimeout: Long
        get() = 60000

    /**
     * 申请的包名
     */
    fun getPackageName(): String
}
