/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.bean.EntityQueryParams:
 * one query on a config's rows. queryType is [the call's return type, the result type, the entity
 * type].
 */
package com.heytap.nearx.tangramconfig.bean

import java.lang.reflect.Type

data class EntityQueryParams(
    val configCode: String,
    val queryMap: Map<String, String>,
    val queryLike: Map<String, String>,
    val defaultValue: Any?,
    val queryType: List<Type>,
)
