package com.oplus.ai.sdk.multimodal.callback

/**
 * Stand-in for the multimodal SDK's base HTTP result: a result code and its message.
 */
open class BaseHttpResult(val code: Int, val message: String)
