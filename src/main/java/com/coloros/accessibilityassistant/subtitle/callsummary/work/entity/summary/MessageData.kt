/*
 * Gson model of one streamed reply chunk, where each Choices entry carries a Delta piece of
 * content. Both format methods join the non-empty contents in list order and skip null or empty
 * ones.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class MessageData {
    var id: String? = null
    var created: Long = 0
    var model: String? = null
    var choices: MutableList<Choices>? = null


    @Keep
    class Choices {
        var index: Int = 0
        var delta: Delta? = null
        @SerializedName("finish_reason")
        var finishReason: String? = null
    }
    @Keep
    class Delta {
        var content: String? = null
        var role: String? = null
    }

    /**
     * Appends to the caller's buffer without clearing it, so calling this over several chunks
     * builds up the whole text.
     */
    fun formatShow(builder: StringBuffer) {
        choices?.let {
            for (i in it) {
                val content = i.delta?.content
                if (!content.isNullOrEmpty()) {
                    builder.append(content)
                }
            }
        }
    }

    fun formatShowText(): String {
        val showStr = StringBuffer(0)
        choices?.let {
            for (i in it) {
                val content = i.delta?.content
                if (!content.isNullOrEmpty()) {
                    showStr.append(content)
                }
            }
        }
        val text = showStr.toString()
        // text already holds its own string, so clearing the local buffer leaves the returned
        // value unchanged.
        showStr.setLength(0)
        return text
    }
}
