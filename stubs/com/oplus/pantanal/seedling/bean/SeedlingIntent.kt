/*
 * Stand-in for the Pantanal card host SDK class com.oplus.pantanal.seedling.bean.SeedlingIntent:
 * asks the host to start or end the card of an action.
 */
package com.oplus.pantanal.seedling.bean

import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject

data class SeedlingIntent(
    val action: String,
    val flag: SeedlingIntentFlagEnum = SeedlingIntentFlagEnum.START,
    val extras: JSONObject? = null,
    val cardOptions: SeedlingCardOptions? = null,
)
