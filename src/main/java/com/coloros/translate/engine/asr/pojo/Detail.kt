/*
 * One detail entry; its certain flag drives the filtering in AsrPojo.clearCertain.
 */
package com.coloros.translate.engine.asr.pojo

import androidx.annotation.Keep

@Keep
class Detail {
    var certain: Int = 0
    var mt: HashMap<String, String>? = null
    var rl: String? = null
    var w: String? = null
}
