/*
 * Immutable value carrying a summary text, its timestamp and a record id.
 */
package com.oplus.unified.summary.sdk.local

data class LocalEntityRequest(val summary : String, val timeStamp : String, val recordId : String)
