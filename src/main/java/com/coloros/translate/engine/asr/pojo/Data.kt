/*
 * Payload of one result: recognition and translation parts, integer end flags, sequence number,
 * sid and vendor type.
 */
package com.coloros.translate.engine.asr.pojo

import androidx.annotation.Keep

@Keep
class Data {
    var asr : AsrPojo? = null
    var translate : Translate? = null
    var isEnd : Int = 0
    var isEndWithTrans : Int = 0
    var seqId : Int = 0
    var sid : String? = null
    var vendorType : Int = 0
}
