package com.oplus.unified.summary.sdk.process

/**
 * 语义框架
 * @property[entities] 实体集合
 * @property[query] 意图归纳语句
 */
data class SemanticFrames(
    val entities: List<Entity>? = null,
    val query: String? = null,
)
