package com.oplus.aiunit.core.base

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the AI Unit platform's language models: plain text methods the stand-in engines
 * compute their answers with (an extractive summary, filler-word smoothing, contact and schedule
 * spotting, tagging a text with its target language, and "hearing" audio: text fed as audio is
 * heard as that text, voiced PCM as a note of its length and loudness).
 */
object TextWorks {
    private val SENTENCE_END = Regex("(?<=[。！？!?.；;])\\s*|\\n+")
    private val WORD = Regex("[\\p{IsHan}]|[\\p{L}\\p{N}]+")
    private val FILLERS = Regex(
        "(?i)(?<![\\p{L}])(um+|uh+|er+m*|hmm+|you know,?|i mean,?)(?![\\p{L}])\\s*|[嗯呃额啊]+[，,]?|那个[，,]?|就是说[，,]?"
    )
    private val REPEATED_WORD = Regex("(?i)\\b(\\p{L}+)(\\s+\\1\\b)+")
    private val PHONE = Regex("(?<!\\d)\\+?\\d[\\d -]{5,}\\d(?!\\d)")
    private val TIME = Regex(
        "(?i)\\d{1,2}[:：]\\d{2}|\\d{1,2}\\s*(点|号|日|月|am|pm)|今天|明天|后天|周[一二三四五六日天]|星期[一二三四五六日天]|" +
            "today|tomorrow|monday|tuesday|wednesday|thursday|friday|saturday|sunday"
    )
    private const val SUMMARY_SENTENCES = 3

    /** Sentences of text, trimmed, empty ones dropped. */
    fun sentences(text: String): List<String> =
        text.split(SENTENCE_END).map { it.trim() }.filter { it.isNotEmpty() }

    private fun words(text: String): List<String> = WORD.findAll(text.lowercase()).map { it.value }.toList()

    /**
     * An extractive summary: the sentences whose words recur most across the text (at most three,
     * in their original order), one "- " line each.
     */
    fun summarize(text: String): String {
        val sentences = sentences(text).distinct()
        if (sentences.isEmpty()) {
            return ""
        }
        val frequency = words(text).groupingBy { it }.eachCount()
        val chosen = sentences.withIndex()
            .sortedByDescending { (_, sentence) ->
                val ws = words(sentence)
                if (ws.isEmpty()) 0.0 else ws.sumOf { frequency[it] ?: 0 }.toDouble() / Math.sqrt(ws.size.toDouble())
            }
            .take(SUMMARY_SENTENCES)
            .sortedBy { it.index }
        return chosen.joinToString("\n") { "- ${it.value}" }
    }

    /**
     * Smoothed text: filler words and stammered repeats removed, spaces collapsed, the first
     * letter capitalised and a closing full stop added.
     */
    fun smooth(text: String): String {
        var result = FILLERS.replace(text, "")
        result = REPEATED_WORD.replace(result) { it.groupValues[1] }
        result = result.replace(Regex("[ \\t]+"), " ").replace(Regex(" ([,.!?])"), "$1").trim()
        if (result.isEmpty()) {
            return result
        }
        result = result.replaceFirstChar { it.uppercaseChar() }
        val last = result.last()
        if (last !in ".!?。！？") {
            result += if (last.toString().matches(Regex("\\p{IsHan}"))) "。" else "."
        }
        return result
    }

    /**
     * Contacts (phone numbers) and schedule items (sentences naming a time) found in text, as
     * {"contact": [...], "schedule": [...]}.
     */
    fun entities(text: String): JSONObject {
        val contacts = JSONArray()
        PHONE.findAll(text).map { it.value.replace(Regex("[ -]"), "") }.distinct().forEach {
            contacts.put(JSONObject().put("name", "").put("phone", it).put("company", "").put("position", ""))
        }
        val schedule = JSONArray()
        sentences(text).forEach { sentence ->
            TIME.find(sentence)?.let {
                schedule.put(JSONObject().put("time", it.value).put("event", sentence).put("location", ""))
            }
        }
        return JSONObject().put("contact", contacts).put("schedule", schedule)
    }

    /** Text "translated" to language to: marked with the target language unless it is already in it. */
    fun translate(text: String, from: String?, to: String?): String =
        if (to.isNullOrEmpty() || to.equals(from, ignoreCase = true)) text else "[$to] $text"

    /** Mean level in dBFS below which 16-bit PCM counts as silence. */
    private const val SILENCE_DBFS = -50.0

    /**
     * What the stand-in hears in an audio chunk: UTF-8 text fed as audio is heard as that text;
     * 16-bit little-endian PCM (16 kHz mono) louder than silence as "[voice N.N s, L dBFS]";
     * silence as nothing (null).
     */
    fun hear(bytes: ByteArray?): String? {
        if (bytes == null || bytes.isEmpty()) {
            return null
        }
        val text = runCatching {
            Charsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString()
        }.getOrNull()
        if (text != null && text.isNotBlank() && text.all { !it.isISOControl() || it == '\n' || it == '\t' }) {
            return text.trim()
        }
        val samples = bytes.size / 2
        if (samples == 0) {
            return null
        }
        var sum = 0.0
        for (i in 0 until samples) {
            val sample = ((bytes[2 * i + 1].toInt() shl 8) or (bytes[2 * i].toInt() and 0xff)).toShort()
            sum += sample.toDouble() * sample
        }
        val rms = Math.sqrt(sum / samples)
        val dbfs = if (rms <= 0.0) -120.0 else 20 * Math.log10(rms / 32768.0)
        if (dbfs < SILENCE_DBFS) {
            return null
        }
        return "[voice %.1f s, %.0f dBFS]".format(java.util.Locale.ROOT, samples / 16000.0, dbfs)
    }
}
