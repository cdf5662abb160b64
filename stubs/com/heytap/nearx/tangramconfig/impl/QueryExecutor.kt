/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.impl.QueryExecutor: runs
 * one query on a config's rows. A row matches when each where-field equals its value and each
 * like-field contains its value; the result is the list of matches or the first match (the
 * default value when nothing matches), wrapped in an Observable for observable queries.
 */
package com.heytap.nearx.tangramconfig.impl

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.observable.Observable

class QueryExecutor private constructor(
    private val ctrl: TangramConfigCtrl,
    private val configCode: String,
    private val observable: Boolean,
) {
    companion object {
        @JvmStatic
        fun newQuery(ctrl: TangramConfigCtrl, configCode: String, observable: Boolean = false): QueryExecutor =
            QueryExecutor(ctrl, configCode, observable)
    }

    fun queryEntities(params: EntityQueryParams): Any? =
        if (observable) Observable.create { run(params) } else run(params)

    private fun run(params: EntityQueryParams): Any? {
        val entityClass = params.queryType[2] as Class<*>
        val gson = Gson()
        val matches = ctrl.readRows(configCode)
            .filterIsInstance<JsonObject>()
            .filter { row -> params.queryMap.all { (k, v) -> row.get(k)?.asString == v } }
            .filter { row -> params.queryLike.all { (k, v) -> row.get(k)?.asString?.contains(v) == true } }
            .map { gson.fromJson(it, entityClass) }
        val wantsList = params.queryType[1] == List::class.java
        return when {
            wantsList -> matches.ifEmpty { params.defaultValue as? List<*> ?: emptyList<Any>() }
            else -> matches.firstOrNull() ?: params.defaultValue
        }
    }
}
