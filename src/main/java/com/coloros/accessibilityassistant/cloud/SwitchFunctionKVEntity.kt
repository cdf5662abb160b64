/*
 * Holds function switch flags read from config. Indexed fields 1 and 2 carry the flags as strings,
 * compared against FUNCTION_DISABLE and FUNCTION_ENABLE. The Boolean fields have no FieldIndex and
 * start as true.
 */
package com.coloros.accessibilityassistant.cloud

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

@Keep
class SwitchFunctionKVEntity {

    companion object {
        const val FUNCTION_DISABLE = "0"
        const val FUNCTION_ENABLE = "1"
    }

    var isEnableSmartVoice = true

    var isEnableAutoRecord = true

    @FieldIndex(index = 1)
    var enableSmartVoice: String = ""

    @FieldIndex(index = 2)
    var enableAutoRecord: String = ""
}
