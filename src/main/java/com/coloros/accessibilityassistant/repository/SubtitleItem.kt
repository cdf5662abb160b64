/*
 * Holds one piece of recognized speech with its translation, language, position and state flags.
 * An item is built from a uris list or from an AsrResult, and callers then set its fields
 * directly. updateRows turns the current text, translation, source language and original ASR text
 * into a single RoleSplitResult, so it must run again after those fields change. copy duplicates
 * every field except selected.
 */
package com.coloros.accessibilityassistant.repository

import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalAsrDto
import com.coloros.translate.engine.info.AsrResult
import java.util.UUID

/**
 * Also named SpeechSegment by its callers.
 */
typealias SpeechSegment = SubtitleItem

class SubtitleItem {

    companion object {}

    /**
     * The elements are added to this item's own uris list, so later changes to the passed list do
     * not reach it.
     */
    constructor(uri: List<Any?>) {
        this.uris.addAll(uri)
        timestamp = -1L
    }

    /**
     * finalResult is true only when sliceType equals 2, and the index becomes the timestamp.
     */
    constructor(asrResult: AsrResult) : super() {
        this.timestamp = asrResult.index.toLong()
        this.text = asrResult.voiceResult
        this.finalResult = asrResult.sliceType == 2
    }

    var timestamp = 0L
    var text = ""
    var translation = ""
    var sourceLanguage = ""
    val uris = mutableListOf<Any?>()

    var finalResult = false
    var sessionId = ""

    var completed: Boolean = false

    /**
     * Random for each new item, but copy carries it over, so a copy has the same uuid as its
     * source.
     */
    private var uuid: String = UUID.randomUUID().toString()

    var index = 0
    var rows = mutableListOf<RoleSplitResult>()
        private set

    private var note: String = ""

    var asrDto: GlobalAsrDto? = null

    var enabled: Boolean = true

    // 记录item的开始索引
    var startIndex: Int = 0

    // 记录item的结束索引
    var endIndex: Int = 0

    var selected: Boolean = false

    /**
     * rows always ends with exactly one entry; empty text gives five empty strings, and a missing
     * asrDto or original text gives an empty fourth value.
     */
    fun updateRows() {
        rows.clear()
        if (text.isNotEmpty()) {
            rows.add(RoleSplitResult(sessionId, text, translation, asrDto?.originalText?.text ?: "", sourceLanguage))
        } else {
            rows.add(RoleSplitResult("", "", "", "", ""))
        }
    }

    /**
     * The copy's selected stays false, and its asrDto is the same object as the source's.
     */
    fun copy(): SubtitleItem {
        val subtitleItem = SubtitleItem(uris)
        subtitleItem.timestamp = timestamp
        subtitleItem.text = text
        subtitleItem.translation = translation
        subtitleItem.sourceLanguage = sourceLanguage
        subtitleItem.finalResult = finalResult
        subtitleItem.sessionId = sessionId
        subtitleItem.uuid = uuid
        subtitleItem.completed = completed
        subtitleItem.index = index
        // The copy gets its own rows list, so calling updateRows on either item leaves the other's
        // rows as they were.
        subtitleItem.rows = rows.toMutableList()
        subtitleItem.note = note
        subtitleItem.asrDto = asrDto
        subtitleItem.enabled = enabled
        subtitleItem.startIndex = startIndex
        subtitleItem.endIndex = endIndex
        return subtitleItem
    }
}
