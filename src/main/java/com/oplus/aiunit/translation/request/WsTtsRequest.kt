/*
 * Groups seven mutable string request fields, each starting empty until a caller assigns it.
 */
package com.oplus.aiunit.translation.request

class WsTtsRequest {
    var channel: String=""
    var requestId: String=""
    var content: String=""
    var language: String=""
    var format: String=""
    var voiceName: String=""
    var speedGrade: String=""
}
