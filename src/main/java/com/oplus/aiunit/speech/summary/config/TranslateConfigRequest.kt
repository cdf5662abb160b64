/*
 * Carries a request id, empty by default, plus optional extra parameters.
 */
package com.oplus.aiunit.speech.summary.config

class TranslateConfigRequest {

    var requestId = ""
    var extend: Map<String, Any>? = null
}
