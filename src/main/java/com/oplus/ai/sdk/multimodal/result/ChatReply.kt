package com.oplus.ai.sdk.multimodal.result

/**
 * 聊天返回具体结果的实体类
 * @param fullText 完整的回答内容，片段回答容易出现断句不自然的情况
 * @param extend 扩展字段
 */
data class ChatReply(val fullText: List<String>, var extend: Map<String, Any> ?= null)
