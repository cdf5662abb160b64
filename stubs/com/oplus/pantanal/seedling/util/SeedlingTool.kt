/*
 * Stand-in for the Pantanal card host SDK class com.oplus.pantanal.seedling.util.SeedlingTool.
 * The host is not there, so what the app hands it is kept here as the host would hold it: the
 * intents sent (and broadcast to the app under their action, with the flag and extras), the
 * latest data and options of each card, and the intelligent events.
 */
package com.oplus.pantanal.seedling.util

import android.content.Context
import android.content.Intent
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.intelligent.IntelligentData
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject

object SeedlingTool {
    const val EXTRA_FLAG = "seedling_flag"
    const val EXTRA_DATA = "seedling_extras"

    /** Latest data sent for each card, by service instance id. */
    val cardData: MutableMap<String, JSONObject> = LinkedHashMap()

    /** Latest options sent for each card, by service instance id. */
    val cardOptions: MutableMap<String, SeedlingCardOptions> = LinkedHashMap()

    /** Intelligent events, oldest first. */
    val intelligentEvents: MutableList<IntelligentData> = ArrayList()

    @JvmStatic
    fun sendSeedling(context: Context, intent: SeedlingIntent) {
        context.sendBroadcast(
            Intent(intent.action)
                .setPackage(context.packageName)
                .putExtra(EXTRA_FLAG, intent.flag.name)
                .putExtra(EXTRA_DATA, intent.extras?.toString())
        )
    }

    @JvmStatic
    fun updateAllCardData(card: SeedlingCard, serviceInstanceId: String, data: JSONObject?, options: SeedlingCardOptions?) {
        synchronized(this) {
            val merged = JSONObject()
            data?.keys()?.forEach { merged.put(it, data.get(it)) }
            cardData[serviceInstanceId] = merged
            options?.let { cardOptions[serviceInstanceId] = it }
        }
    }

    /** Updates only the keys in data, keeping the card's other keys. */
    @JvmStatic
    fun updateData(card: SeedlingCard, data: JSONObject?, options: SeedlingCardOptions?) {
        synchronized(this) {
            val id = card.serviceInstanceId
            val current = cardData.getOrPut(id) { JSONObject() }
            data?.keys()?.forEach { current.put(it, data.get(it)) }
            options?.let { cardOptions[id] = it }
        }
    }

    @JvmStatic
    fun updateIntelligentData(context: Context, data: IntelligentData) {
        synchronized(this) {
            intelligentEvents.add(data)
        }
    }
}
