/*
 * Collects the keys and values that all components share when exchanging data packages with the
 * detector, plus result codes where 0 means success and -1 means failure. The scene and detector
 * names share one value and stay internal. Callback method names come in two groups: lowercase
 * values for text and stream translation, and uppercase values for TTS.
 */
package com.oplus.aiunit.translation.common

/**
 * 与数据包交互时该类中定义的作用于所有组件的关键字，在组件有特殊处理时可以追加。
 */
internal object RequestParamConstant {

    /**
     * 处理结果类型,成功
     */
    const val PROCESS_RESULT_CODE_SUCCESS = 0

    /**
     * 处理结果类型,失败
     */
    const val PROCESS_RESULT_CODE_FAILED = -1

    /**
     * SDK接口处理结果类型描述：处理成功
     */
    private const val PROCESS_RESULT_MSG_SUCCESS = "process success"

    /**
     * SDK接口处理结果类型描述：处理失败,用户传递了错误的参数
     */
    private const val PROCESS_RESULT_MSG_PARAM_INVALID = "process param invalid"

    /**
     * SDK接口处理结果类型描述：处理失败,用户没有传递region
     */
    private const val PROCESS_RESULT_MSG_LOSS_REGION = "process input lost region"

    /**
     * SDK接口处理结果类型描述：处理失败,用户没有传递IAIMessenger
     */
    private const val PROCESS_RESULT_MSG_LOSS_MESSENGER = "process input lost IAIMessenger"

    /**
     * SDK接口处理结果类型描述：处理失败,因为SDK内部未知错误导致的结果
     */
    private const val PROCESS_RESULT_MSG_SDK_INTERNAL_ERROR = "process internal error"

    /**
     * 场景名
     */
    internal const val SCENE_NAME_KEY = "ai_omni"

    /**
     * detector名
     */
    internal const val DETECTOR_NAME_KEY = "ai_omni"

    /**
     * 关键字:将指定信息传递到detector中时作为总的flag
     */
    const val PACKAGE_JSON_SOURCE_KEY = "package::json_source"

    /**
     * Key for the translation callback type; both translation keys use the custom:: prefix, unlike
     * the package:: prefix of the JSON source key.
     */
    const val KEY_TRANSLATION_CALLBACK_TYPE = "custom::translation_callback_type"

    const val KEY_TRANSLATION_METHOD = "custom::translation_method"

    /**
     * 文本翻译的回掉方法 ：onSuccess
     */
    const val CALLBACK_METHOD_ONSUCCESS = "callback_method_onsuccess"

    /**
     * 流式翻译的回掉方法 ：onStart
     */
    const val CALLBACK_METHOD_ONSTART = "callback_method_onstart"

    /**
     * 流式翻译的回掉方法 ：onError
     */
    const val CALLBACK_METHOD_ONERROR = "callback_method_onerror"

    /**
     * 流式翻译的回掉方法 ：onDataAvailable
     */
    const val CALLBACK_METHOD_ONDATA = "callback_method_ondataavailable"

    /**
     * 流式翻译的回掉方法 ：onFinish
     */
    const val CALLBACK_METHOD_ONFINISH = "callback_method_onfinish"

    /**
     * 文本翻译的回掉方法 ：onStop
     */
    const val CALLBACK_METHOD_ONSTOP = "callback_method_onstop"

    /**
     * Version name and version code have separate keys, so both can be passed together.
     */
    const val KEY_SDK_VERSION = "key_sdk_version"

    const val KEY_SDK_VERSION_CODE = "key_sdk_version_code"

    /**
     * 包名
     */
    const val KEY_PACKAGE_NAME = "key_package_name"

    /**
     * Key for a client label parameter; its value uses the param_ prefix, not key_.
     */
    const val PARAM_CLIENT_LABEL = "param_client_label"

    /**
     * TTS callback names whose values equal their own constant names; by name they match
     * WsTtsInitStatusCallback.onStatus and TtsWebsocketCallback's onAudio, onTtsStart, onTtsEnd
     * and onResponse.
     */
    const val CALLBACK_METHOD_ON_TTS_INIT_STATUS = "CALLBACK_METHOD_ON_TTS_INIT_STATUS"
    const val CALLBACK_METHOD_ON_AUDIO = "CALLBACK_METHOD_ON_AUDIO"
    const val CALLBACK_METHOD_ON_TTS_START = "CALLBACK_METHOD_ON_TTS_START"
    const val CALLBACK_METHOD_ON_TTS_END = "CALLBACK_METHOD_ON_TTS_END"
    const val CALLBACK_METHOD_ON_RESPONSE = "CALLBACK_METHOD_ON_RESPONSE"
}
