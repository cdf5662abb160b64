/*
 * Identifies a cached global recording by its caller package and call type.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache

/**
 * 全局录音缓存key
 *
 */

class GlobalRecordKey (var asrUUID: String, val callPackage: String, val uid: Int, val callType: Int) {
    /**
     * Equality and hashCode use only callPackage and callType, so keys that differ only in asrUUID
     * or uid match the same map entry, and changing asrUUID does not affect lookup.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GlobalRecordKey

        if (callPackage != other.callPackage) return false
        if (callType != other.callType) return false

        return true
    }

    override fun hashCode(): Int {
        return callPackage.hashCode() * 31 + callType
    }

    override fun toString(): String {
        return "GlobalRecordKey(asrUUID=$asrUUID, callPackage=$callPackage, uid=$uid, callType=$callType)"
    }


}
