/*
 * Holds one switch-app record read from config. FieldIndex maps fields 1 to 3 onto the package
 * name, component and export flag, which default to empty strings and false.
 */
package com.coloros.accessibilityassistant.cloud

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

@Keep
class SwitchAppEntity {

    @FieldIndex(index = 1)
    var pkgName: String = ""

    companion object {
        const val COMPONENT_SMART_VOICE = "smart_voice"
        const val COMPONENT_AUTO_RECORD = "auto_record"
    }

    @FieldIndex(index = 2)
    var component = ""

    @FieldIndex(index = 3)
    var isExport: Boolean = false

}
