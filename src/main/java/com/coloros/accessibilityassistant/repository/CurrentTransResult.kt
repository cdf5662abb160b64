/*
 * Buffers the live subtitle results of one transcription in separate lists for our side (peerId 0)
 * and the other side, plus a holder for pictures that arrive before any other-side text. addResult
 * routes each item to a list, where addToList either appends it or updates the entry with the same
 * timestamp in place. markLastSentenceEnd sets a flag that later added or updated items take as
 * their completed state. getResults merges both lists in index-then-timestamp order with cached
 * pictures first, and refreshCache returns that merge and then empties everything.
 */
package com.coloros.accessibilityassistant.repository

import com.coloros.accessibilityassistant.utils.AppLog

class CurrentTransResult {
    /**
     * Cleared when an item is appended to a non-empty list or the cache is cleared; an item added
     * to an empty list takes the current value without clearing it.
     */
    private var pendingSentenceEnd: Boolean = false
    private val otherSideResults = ArrayList<SubtitleItem>()
    private val ourSideResults = ArrayList<SubtitleItem>()
    /**
     * Gathers picture URIs only while otherSideResults is empty.
     */
    private val cachedPicture = SubtitleItem(ArrayList())

    /**
     * 缓存数据
     */
    private fun addToList(item: SubtitleItem, list: ArrayList<SubtitleItem>) {
        if (list.isEmpty()) {
            item.completed = pendingSentenceEnd
            item.updateRows()
            list.add(item)
            AppLog.debug(TAG, "addCacheData(), add empty")
        } else {
            val found = findResultByIndex(list, item)
            // An entry counts as the same only when timestamp and index both match; a timestamp
            // match with another index is appended as a new item.
            if (found == null || found.index != item.index) {
                pendingSentenceEnd = false
                item.completed = pendingSentenceEnd
                item.updateRows()
                list.add(item)
                AppLog.debug(TAG, "addResultToList(), new add currentPage = ${item.index}")
                return
            }
            // Once an entry holds a final result, later updates with its timestamp are ignored.
            if (found.finalResult) {
                AppLog.error(TAG, "addCacheData(), find item but sentenceEnd, drop it")
                return
            }
            found.text = item.text
            found.translation = item.translation
            found.sourceLanguage = item.sourceLanguage
            found.asrDto = item.asrDto
            found.finalResult = item.finalResult
            found.sessionId = item.sessionId
            // Completion can only switch on here, so an entry already completed stays so after the
            // flag resets.
            found.completed = pendingSentenceEnd || found.completed
            found.updateRows()
            AppLog.debug(TAG, "addResultToList(), update currentPage = ${item.index}")
        }
    }

    /**
     * Matches on timestamp, not index, scanning from the end and stopping at the first older
     * entry, so it relies on ascending timestamps. With [10, 20, 30], looking up 25 checks 30,
     * then 20, which is older, and returns null.
     */
    private fun findResultByIndex(list: ArrayList<SubtitleItem>, item: SubtitleItem): SubtitleItem? {
        return try {
            for (i in list.indices.reversed()) {
                val resultItem = list[i]
                if (item.timestamp == resultItem.timestamp) {
                    return resultItem
                }
                if (item.timestamp > resultItem.timestamp) break
            }
            null
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * 清理缓存
     */
    private fun clearCacheData() {
        AppLog.debug(TAG, "clearCacheData()")
        otherSideResults.clear()
        ourSideResults.clear()
        cachedPicture.uris.clear()
        pendingSentenceEnd = false
    }

    private fun sortResults(list: MutableList<SubtitleItem>) {
        // Sorts ascending by index, then by timestamp, counting a null item as 0.
        list.sortWith { item, other ->
            val oldPage = item?.index ?: 0
            val newPage = other?.index ?: 0
            if (oldPage == newPage) {
                val oldIndex = item?.timestamp ?: 0L
                val newIndex = other?.timestamp ?: 0L
                if (oldIndex != newIndex) {
                    if (oldIndex > newIndex) 1 else -1
                } else {
                    0
                }
            } else {
                if (oldPage > newPage) 1 else -1
            }
        }
    }

    /**
     * Always returns null; an item without asrDto is not stored.
     */
    fun addResult(result: SubtitleItem): SubtitleItem? {
        if (result.asrDto == null) {
            AppLog.warn(TAG, "addResultToList(), mCurrentAsrDto = null")
            return null
        }
        if (result.asrDto?.peerId == 0) {
            addToList(result, ourSideResults)
            AppLog.debug(TAG, "addResultToList(), ourSide role" + result.sessionId + " index:" + result.timestamp)
        } else {
            addToList(result, otherSideResults)
            AppLog.debug(TAG, "addResultToList(), otherSide role" + result.sessionId + " index:" + result.timestamp)
        }

        return null
    }

    fun getResults(omitOurSide: Boolean = false): ArrayList<SubtitleItem> {
        val list = ArrayList<SubtitleItem>()
        val pictureExist = cachedPicture.uris.isNotEmpty()
        // With our-side results alone, nothing is returned.
        if (!omitOurSide && (otherSideResults.isNotEmpty() || pictureExist)) {
            list.addAll(ourSideResults)
        }
        list.addAll(otherSideResults)
        sortResults(list)

        if (list.isNotEmpty()) {
            val result = ArrayList(list)
            if (pictureExist) {
                // A copy of the picture holder goes at position 0, ahead of the sorted text items.
                cachedPicture.copy().run {
                    updateRows()
                    result.add(0, this)
                }
                AppLog.debug(TAG, "getLastResultToList(), exist image")
            }
            return result
        } else if (pictureExist) {
            AppLog.debug(TAG, "getLastResultToList(), mCachePicture")
            return arrayListOf(cachedPicture.copy().apply { updateRows() })
        } else {
            AppLog.debug(TAG, "getLastResultToList(), mCachePicture")
            return ArrayList()
        }
    }

    /**
     * Uses only the first URI of the given item, attaching it to the newest other-side item, or
     * caching it while there is none.
     */
    fun insertPicData(transResult: SubtitleItem) {
        if (otherSideResults.isNotEmpty()) {
            otherSideResults.last().apply {
                uris.add(transResult.uris[0])
                AppLog.debug(TAG, "insertPicData(), other last index:" + timestamp)
            }
        } else {
            cachedPicture.uris.add(transResult.uris[0])
            AppLog.debug(TAG, "insertPicData(), cache")
        }
    }

    fun markLastSentenceEnd() {
        pendingSentenceEnd = true
        // Items that arrive later inherit the flag through addToList.
        otherSideResults.lastOrNull()?.completed = pendingSentenceEnd
    }

    /**
     * With no other-side results and no pictures, returns null and keeps our-side results;
     * otherwise returns the merged list and clears all state.
     */
    fun refreshCache(): ArrayList<SubtitleItem>? {
        return if (otherSideResults.isNotEmpty() || cachedPicture.uris.isNotEmpty()) {
            getResults().also {
                AppLog.debug(TAG, "refreshCache()")
                clearCacheData()
            }
        } else {
            null
        }
    }

    companion object {

        private const val TAG = "CurrentTransResult"
    }
}
