/*
 * One reference hit: a text chunk, its start and end positions, file id, page number, score,
 * summary and position string.
 */
package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep

@Keep
data class Ref(
    val chunkText: String,
    val endPos: Int,
    val fileId: String,
    val pageNum: Int,
    val score: Double,
    val startPos: Int,
    val summary: String,
    val position: String)
