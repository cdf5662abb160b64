/*
 * Holds the business, app and session tags for a request. Only bizTag is required, and data
 * training defaults to false.
 */
package com.oplus.unified.summary.sdk.model

data class CommonObject(
    val bizTag: String,
    val secondAppTag: String? = null,
    val thirdAppTag: String? = null,
    val sessionId: String? = null,
    val isSupportDataTraining:Boolean? = false,
    val appId :String? = ""
)
