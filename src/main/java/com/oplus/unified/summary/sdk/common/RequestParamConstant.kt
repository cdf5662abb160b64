/*
 * Holds the string keys and values that name the scene, detector, package fields, methods,
 * business types and callback kinds. Keys with the package:: prefix and the custom:: prefix sit
 * beside plain method and business values. Each CALLBACK_ constant's value equals its own name,
 * and SCENE_NAME_KEY and DETECTOR_NAME_KEY share one value.
 */
package com.oplus.unified.summary.sdk.common

/**
 * Every member is a compile-time const, so its value is inlined into callers at build time, and
 * changing a value here needs those callers rebuilt.
 */
object RequestParamConstant {


    /**
     * 场景名称
     */
    const val SCENE_NAME_KEY = "unified_summary"

    /**
     * 检测器名称
     */
    const val DETECTOR_NAME_KEY = "unified_summary"

    /**
     * 请求体类型
     */
    const val PACKAGE_JSON_SOURCE_KEY =
        "package::json_source"

    /**
     * KEY_UNIFIED_SUMMARY_METHOD
     */
    const val KEY_UNIFIED_SUMMARY_METHOD =
        "custom::unified_summary_method"

    /**
     * KEY_UNIFIED_SUMMARY_BUSINESS
     */
    const val KEY_UNIFIED_SUMMARY_BUSINESS =
        "custom::unified_summary_business"

    /**
     * KEY_UNIFIED_SUMMARY_CALLBACK_TYPE
     */
    const val KEY_UNIFIED_SUMMARY_CALLBACK_TYPE =
        "custom::unified_summary_callback_type"

    /**
     * KEY_CONFIG_UUID_TYPE
     */
    const val KEY_CONFIG_UUID_TYPE = "package::config_uuid"

    /**
     * METHOD_INIT_KIT
     */
    const val METHOD_INIT_KIT = "method_init_kit"

    /**
     * METHOD_RELEASE
     */
    const val METHOD_RELEASE = "method_release"

    /**
     * SUMMARY_BUSINESS_SPEECH
     */
    const val SUMMARY_BUSINESS_SPEECH = "business_speech"

    /**
     * SUMMARY_BUSINESS_TEXT
     */
    const val SUMMARY_BUSINESS_TEXT = "business_text"

    /**
     * SUMMARY_BUSINESS_DOCUMENT
     */
    const val SUMMARY_BUSINESS_DOCUMENT = "business_document"

    /**
     * SUMMARY_BUSINESS_DOC_PARSE
     */
    const val SUMMARY_BUSINESS_DOC_PARSE = "business_doc_parse"

    /**
     * CALLBACK_ON_START
     */
    const val CALLBACK_ON_START = "CALLBACK_ON_START"

    /**
     * CALLBACK_ON_FINISH
     */
    const val CALLBACK_ON_FINISH = "CALLBACK_ON_FINISH"

    /**
     * CALLBACK_ON_STOP
     */
    const val CALLBACK_ON_STOP = "CALLBACK_ON_STOP"

    /**
     * CALLBACK_ON_UPLOADING
     */
    const val CALLBACK_ON_UPLOADING = "CALLBACK_ON_UPLOADING"

    /**
     * CALLBACK_ON_SUCCESS
     */
    const val CALLBACK_ON_SUCCESS = "CALLBACK_ON_SUCCESS"

    /**
     * CALLBACK_ON_ERROR
     */
    const val CALLBACK_ON_ERROR = "CALLBACK_ON_ERROR"

    /**
     * CALLBACK_ON_RESPONSE
     */
    const val CALLBACK_ON_RESPONSE = "CALLBACK_ON_RESPONSE"

    /**
     * CALLBACK_ON_CLOUD_STATE
     */
    const val CALLBACK_ON_CLOUD_STATE = "CALLBACK_ON_CLOUD_STATE"

    /**
     * CALLBACK_ON_DATA_AVAILABLE
     */
    const val CALLBACK_ON_DATA_AVAILABLE = "CALLBACK_ON_DATA_AVAILABLE"

    /**
     * CALLBACK_ON_DATA
     */
    const val CALLBACK_ON_DATA = "CALLBACK_ON_DATA"

    /**
     * SDK VERSION
     */
    const val SDK_VERSION = "sdk_version"

    /**
     * The mind map method constants follow the lowercase method_ pattern of METHOD_INIT_KIT and
     * METHOD_RELEASE.
     */
    const val METHOD_MIND_MAP_SUMMARY = "method_mind_map_summary"

    const val METHOD_STOP_MIND_MAP_SUMMARY = "method_stop_mind_map_summary"

    /**
     * The value is method_stop_mind_map_trace, which is distinct from the value of
     * METHOD_STOP_MIND_MAP_SUMMARY, so the two never compare equal.
     */
    const val METHOD_MIND_MAP_TRACE = "method_stop_mind_map_trace"

    /**
     * Unlike the other SUMMARY_BUSINESS values, this one is camel case without the business_
     * prefix.
     */
    const val SUMMARY_BUSINESS_MIND_MAP = "BusinessMindMap"
}
