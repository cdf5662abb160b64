package com.oplus.ai.sdk.multimodal.request

/**
 * 参考内容: the reference material a request may carry for the current round; sent as a JSON
 * object with the request.
 */
class ReferenceContentObj
