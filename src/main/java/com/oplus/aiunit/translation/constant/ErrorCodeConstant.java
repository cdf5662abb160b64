/*
 * Integer error codes and message strings for internal translation failures, each code offset from
 * one shared base value.
 */
package com.oplus.aiunit.translation.constant;

public class ErrorCodeConstant {
    /**
     * Each internal code below is this base plus a small offset; for example, network unreachable
     * is 800000 + 2.
     */
    public static final int BASE_ERROR_CODE = 800000;
    public static final int INTERNAL_ERROR_ACTIVE_CANCEL = 800005;
    public static final int INTERNAL_ERROR_CODE_NETWORK_UNREACHABLE = 800002;
    public static final int INTERNAL_ERROR_CODE_NOT_INIT = 800004;
    public static final int INTERNAL_ERROR_CODE_PARAM_PARSE_EXCEPTION = 800003;
    public static final int INTERNAL_ERROR_CODE_PARSE_JSON = 800001;
    /**
     * Messages are separate strings, and nothing in this class ties a code to its message.
     */
    public static final String INTERNAL_ERROR_MSG_ACTIVE_CANCEL = "active cancel";
    public static final String INTERNAL_ERROR_MSG_NETWORK_UNREACHABLE = "internal error: network unreachable";
    public static final String INTERNAL_ERROR_MSG_PARAM_PARSE_EXCEPTION = "internal parameter parsing exception";
    public static final String INTERNAL_ERROR_MSG_PARSE_JSON = "internal error: parse json failed";
    public static final String INTERNAL_ERROR_MSG_TOOLBOX_SDK_NOT_INT = "toolbox sdk not init";
}
