/*
 * Stand-in for the Pantanal card host SDK class
 * com.oplus.pantanal.seedling.intelligent.IntelligentData: one event for the host's
 * recommendation engine.
 */
package com.oplus.pantanal.seedling.intelligent

import org.json.JSONObject

data class IntelligentData(
    val timestamp: Long,
    val eventCode: Int,
    val eventName: String,
    val data: JSONObject,
)
