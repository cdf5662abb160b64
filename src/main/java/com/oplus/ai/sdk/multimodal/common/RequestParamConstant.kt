/*
 * Collects the string constants that name requests and callbacks: the detector and scene names,
 * namespaced parameter keys, callback-type names and the method names that identify each request.
 * Most callback and method values are identical to their constant names. Only the string values
 * have to match between sender and receiver; the Kotlin identifiers can be renamed without effect.
 */
package com.oplus.ai.sdk.multimodal.common

object RequestParamConstant {
    const val DETECTOR_NAME = "multimodal_kit"
    /**
     * Keys carry a namespace prefix, package:: here and custom:: for the two multimodal keys
     * below. The prefix is part of the value, so it must be kept whenever a key is compared.
     */
    const val KEY_CONFIG_UUID_TYPE = "package::config_uuid"
    const val SCENE_NAME_KEY = "read_write_assistant"
    const val KEY_MULTIMODAL_CALLBACK_TYPE = "custom::KEY_MULTIMODAL_CALLBACK_TYPE"
    const val KEY_MULTIMODAL_METHOD = "custom::KEY_MULTIMODAL_METHOD"

    /**
     * Callback names are plain strings equal to their identifiers. Eleven are defined, from
     * CALLBACK_ON_START to CALLBACK_ON_TOAST.
     */
    const val CALLBACK_ON_START = "CALLBACK_ON_START"
    const val CALLBACK_ON_RESPONSE = "CALLBACK_ON_RESPONSE"
    const val CALLBACK_ON_CLOUD_STATE = "CALLBACK_ON_CLOUD_STATE"
    const val CALLBACK_ON_SUCCESS = "CALLBACK_ON_SUCCESS"
    const val CALLBACK_ON_UPLOADING = "CALLBACK_ON_UPLOADING"
    const val CALLBACK_ON_DATA = "CALLBACK_ON_DATA"
    const val CALLBACK_ON_DATA_AVAILABLE = "CALLBACK_ON_DATA_AVAILABLE"
    const val CALLBACK_ON_FINISH = "CALLBACK_ON_FINISH"
    const val CALLBACK_ON_STOP = "CALLBACK_ON_STOP"
    const val CALLBACK_ON_ERROR = "CALLBACK_ON_ERROR"
    const val CALLBACK_ON_TOAST = "CALLBACK_ON_TOAST"

    /**
     * Lifecycle method names for kit initialisation and release, kept separate from the feature
     * methods that follow.
     */
    const val METHOD_INIT_KIT = "METHOD_INIT_KIT"
    const val METHOD_RELEASE = "METHOD_RELEASE"

    // 读写助手
    const val PACKAGE_JSON_SOURCE_KEY = "package::json_source"
    const val METHOD_TEXT_TO_WRITING = "METHOD_TEXT_TO_WRITING"
    const val METHOD_IMAGE_TO_WRITING = "METHOD_IMAGE_TO_WRITING"
    const val METHOD_MULTI_TO_WRITING = "METHOD_MULTI_TO_WRITING"
    const val METHOD_GET_SUPPORT_LAN_LIST = "METHOD_GET_SUPPORT_LAN_LIST"
    const val METHOD_GET_WRITING_CONFIG = "METHOD_GET_WRITING_CONFIG"
    const val METHOD_CHAT_REPLY = "METHOD_CHAT_REPLY"
    const val METHOD_CHAT_ASSISTANT = "METHOD_CHAT_ASSISTANT"
    //主题写作
    const val METHOD_THEME_WRITING_QUERY_PROMPT = "METHOD_THEME_WRITING_QUERY_PROMPT"
    const val METHOD_THEME_WRITING_QUERY_THEME = "METHOD_THEME_WRITING_QUERY_THEME"
    const val METHOD_THEME_WRITING_GENERATE_TEXT = "METHOD_THEME_WRITING_GENERATE_TEXT"

    //PPT
    const val METHOD_GET_PPT_CATEGORY = "METHOD_GET_PPT_CATEGORY"
    const val METHOD_GET_PPT_TEMPLATE = "METHOD_GET_PPT_TEMPLATE"
    const val METHOD_GET_PPT_RECOMMENDED = "METHOD_GET_PPT_RECOMMENDED"
    const val METHOD_GET_PPT_OUTLINE = "METHOD_GET_PPT_OUTLINE"
    const val METHOD_GENERATE_PPT = "METHOD_GENERATE_PPT"
    const val METHOD_GET_PPT_PREVIEW = "METHOD_GET_PPT_PREVIEW"
    const val METHOD_EXPORT_PPT = "METHOD_EXPORT_PPT"
    /**
     * METHOD_STOP_TASK and METHOD_STOP_GEN_PPT are distinct strings, so each one identifies its
     * own stop request.
     */
    const val METHOD_STOP_TASK = "METHOD_STOP_TASK"
    const val METHOD_TEXT_TO_IMAGE = "METHOD_TEXT_TO_IMAGE"
    const val METHOD_QUERY_IMAGE_STATE = "METHOD_QUERY_IMAGE_STATE"
    // 版本号
    const val SDK_VERSION = "sdk_version"
    // 停PPT
    const val METHOD_STOP_GEN_PPT = "METHOD_STOP_GEN_PPT"
    const val METHOD_MARKDOWN_TRANSFORM = "METHOD_MARKDOWN_TRANSFORM"
}
