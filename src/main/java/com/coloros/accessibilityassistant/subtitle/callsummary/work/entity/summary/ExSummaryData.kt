/*
 * Wraps a single optional Gson JsonObject, held in extend.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary

import androidx.annotation.Keep

import com.google.gson.JsonObject

@Keep
class ExSummaryData {
    var extend: JsonObject? = null
}
