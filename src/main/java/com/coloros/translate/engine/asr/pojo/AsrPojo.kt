/*
 * Holds one recognition result (text, detail entries and string options) and can filter the
 * details by their certain flag.
 */
package com.coloros.translate.engine.asr.pojo

import androidx.annotation.Keep
import java.util.stream.Collectors

@Keep
class AsrPojo {
    var asr: String? = null
    var detail: List<Detail>? = ArrayList()
    var options: HashMap<String, String>? = null

    /**
     * A null detail list gives an empty list. Otherwise, certain 0 is kept only when isCertain is
     * true, 1 only when it is false, and any other value always. For example, flags [0,1,2] with
     * true keep [0,2].
     */
    fun clearCertain(isCertain: Boolean): List<Detail> {
        if (detail == null) {
            return emptyList<Detail>()
        }
        return detail!!.stream().filter { s: Detail ->
            when(s.certain) {
                0 -> isCertain
                1 -> !isCertain
                else -> true
            }
        }.collect(Collectors.toList<Detail>())
    }

    fun isOptionsEn(): Boolean {
        // True only when options exist and map language to exactly en; a null map gives false.
        return options?.get("language") == "en"
    }
}
