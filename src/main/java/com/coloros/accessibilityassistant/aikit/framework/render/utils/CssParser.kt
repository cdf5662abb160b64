/*
 * Turns an inline CSS style string into a key-to-value map and uses that map to decide whether a
 * style draws a horizontal rule. The style counts as a rule only if three checks pass: width is
 * exactly 100%, border-top has the form "Npx solid #hex", and height, if present, is at most 1.
 * The object holds no mutable state. Its regexes are compiled once and shared by every call.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.utils

import androidx.annotation.Keep
import java.util.regex.Pattern

@Keep object CssParser {

    /**
     * Splits on every semicolon with no escaping, so a semicolon inside a value also splits the
     * declaration.
     */
    private val regexStyleStr = Regex(";") // attr分割样式

    /**
     * Must match the whole border-top value, with an integer px width and a hex colour: "1px solid
     * #ccc" matches, but "1.5px solid #ccc", "1px dashed #ccc" and "1px solid red" do not.
     */
    private val regexBorderTop = Regex("\\s*\\d+px\\s+solid\\s+#[0-9A-Fa-f]+\\s*") // 匹配类似 "1px solid #color" 的边框样式
    /**
     * Strips everything except digits and dots, so "0.5px" becomes "0.5".
     */
    private val regexHeight = Regex("[^0-9.]") // 提取数值部分

    /**
     * 在类中定义编译好的Pattern实例
     */
    val pattern: Pattern = Pattern.compile("#[0-9A-Fa-f]+")

    /**
     * Returns the first "#hex" run in the text, e.g. "1px solid #FF0000" gives "#FF0000", or null
     * when there is none.
     */
    private fun extractColorFromBorder(borderTop: String): String? {
        val matcher = pattern.matcher(borderTop)
        return if (matcher.find()) matcher.group() else null
    }

    /**
     * 判断是否为横线
     */
    fun isHorizontalLine(styleStr: String?): Boolean {
        val style = parseStyle(styleStr)
        // The comparison is exact on the trimmed value, so a missing width or "100 %" fails.
        if (style["width"] != "100%") {
            return false
        }

        val borderTop = style["border-top"]
        if (borderTop == null || !regexBorderTop.matches(borderTop)) {
            return false
        }

        val height = style["height"]
        if (height != null) {
            try {
                val numericHeight = height.replace(regexHeight, "").toDouble() // 提取数字
                // A height of exactly 1px passes, while "2px" gives 2.0 and fails.
                if (numericHeight > 1) { // 高度大于1px就不是相对标准的横线
                    return false
                }
            } catch (e: NumberFormatException) {
                // 不能按数字解析的情况，先返回true（暂不处理错误日志）
            }
        }

        return true
    }

    /**
     * 解析 styleStr 返回 Map<Key, Value>
     */
    fun parseStyle(styleStr: String?): Map<String, String> {
        return HashMap<String, String>().apply {
            // Inside the inline apply, this return leaves parseStyle with the empty map.
            if (styleStr.isNullOrEmpty()) return this // 避免空指针和空 styleStr

            val list = regexStyleStr.split(styleStr)
            // Drops the empty pieces after the last non-empty one: "a:1;b:2;" splits into three
            // pieces and keeps two. If every piece is empty, indexOfLast gives -1 and nothing is
            // kept. Empty pieces in the middle survive until the isEmpty check below.
            val sub = list.take(list.indexOfLast { it.isNotEmpty() } + 1)
            for (sequence in sub.toTypedArray()) {
                // 去除首尾空白字符
                var start = 0
                var end = sequence.length - 1
                var startFound = false
                // Trims characters at or below ' ' (space and control characters). It first
                // advances start, then moves end back. Input that is all whitespace ends with
                // start past end and yields an empty string.
                while (start <= end) {
                    val c = sequence[if (!startFound) start else end]
                    val match = c <= ' '
                    if (!startFound) {
                        if (match) {
                            start++
                        } else {
                            startFound = true
                        }
                    } else {
                        if (!match) {
                            break
                        }
                        end--
                    }
                }
                val substring = sequence.subSequence(start, end + 1).toString()
                if (substring.isEmpty()) continue

                // 提取键值对
                val colonIndex = substring.indexOf(':')
                // A result of -1 (no colon, e.g. "color red") or 0 (empty key, e.g. ":red") skips
                // the declaration. The piece is already trimmed, so any key that reaches here has
                // at least one visible character.
                if (colonIndex <= 0) continue // 忽略无效属性或空键
                // Despite its name, this holds the text before the colon, that is, the key.
                val valueText = substring.substring(0, colonIndex)
                // 去除键的首尾空白字符
                var keyStart = 0
                var keyEnd = valueText.length - 1
                var keyStartFound = false
                while (keyStart <= keyEnd) {
                    val c = valueText[if (!keyStartFound) keyStart else keyEnd]
                    val match = c <= ' '
                    if (!keyStartFound) {
                        if (match) {
                            keyStart++
                        } else {
                            keyStartFound = true
                        }
                    } else {
                        if (!match) {
                            break
                        }
                        keyEnd--
                    }
                }
                val key = valueText.subSequence(keyStart, keyEnd + 1).toString()
                // 去除值的首尾空白字符
                var valueStart = 0
                // Only the first colon separates key from value, so "a:b:c" gives key "a" and
                // value "b:c".
                val rawValue = substring.substring(colonIndex + 1)
                var valueEnd = rawValue.length - 1
                var valueStartFound = false
                while (valueStart <= valueEnd) {
                    val c = rawValue[if (!valueStartFound) valueStart else valueEnd]
                    val match = c <= ' '
                    if (!valueStartFound) {
                        if (match) {
                            valueStart++
                        } else {
                            valueStartFound = true
                        }
                    } else {
                        if (!match) {
                            break
                        }
                        valueEnd--
                    }
                }
                // The value may be empty, e.g. "color:" stores "color" with an empty value.
                val value = rawValue.subSequence(valueStart, valueEnd + 1).toString()
                // Keys are case-sensitive, and a repeated key keeps its last value.
                this[key] = value
            }
        }
    }
}
