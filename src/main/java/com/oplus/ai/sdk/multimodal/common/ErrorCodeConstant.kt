/*
 * Defines the integer result codes the SDK reports, grouped into numeric bands: 0 for success, -2
 * and -3 for AIUnit setup, 1001 to 1003 for local network and parsing failures, 100000 to 100030
 * for general server errors, 200001 to 200003 for the AI service, 300000 to 300003 for client-side
 * errors, 400000 for writing, 500000 to 500005 for rewriting and 600000 to 600008 for PPT
 * generation. All of them are compile-time constants on one object, so callers compare results
 * against these names rather than against literals. The values are not unique: RETURN_OK and
 * PPT_GENERATE_SUCCESS are both 0, so mapping a code back to a single name is ambiguous.
 */
package com.oplus.ai.sdk.multimodal.common

/**
 * Holds no state, and nothing here enforces uniqueness. A new code must get a value inside its
 * band that no other constant already uses. In the 100000 band, the number in each doc comment is
 * the code minus 100000. For example, FILE_NOT_PREPARED is 100012 and carries label 12, and
 * LLM_GET_THEME_NO_UPDATE is 100030 and carries 30, which leaves 100024 to 100029 unassigned. The
 * case labels 1 to 10 under LLM_CLIENT_ERROR and NER_CLIENT_ERROR are only list items, not offsets
 * from the code value.
 */
object ErrorCodeConstant{
    /**
     *  成功
     */
    const val RETURN_OK = 0

    /**
     * 改写输入参数错误
     */
    const val INNER_REWRITE_INPUT_ERROR = 500001

    /**
     * 改写LLM客户端错误
     */
    const val INNER_REWRITE_LLM_CLIENT_ERROR = 500002


    /**
     *  配置内部错误
     */
    const val AIUNIT_ERROR = -2

    /**
     * AIUnit初始化错误
     */
    const val INIT_ERROR = -3

    /**
     *  通用服务端错误
     */
    const val SERVER_ERROR = 100000


    /**
     *  1: 入参内容为空、input_info字段为空、AI服务id为空、prompt为空，  检查SDK入参
     */
    const val INVALID_PARAM = 100001

    /**
     *  2: AI服务id不存在；检查AI服务id是否正确
     */
    const val AUTH_FAILED = 100002


    /**
     *  3: 内容安全失败、包含风险内容、敏感词、AIFW内容安全失败，检查SDK入参
     */
    const val RISK_CONTENT = 100003


    /**
     *  4: 不支持的输入/输出语言，请使用支持的语言
     */
    const val LANGUAGE_NOT_SUPPORT = 100004


    /**
     *  5: 输入文件的pages过多，pages最多30页
     */
    const val CONTENT_LENGTH_EXCEEDED = 100005


    /**
     *  6: 无效AK验证，AK验证失败，联系AI服务集成方
     */
    const val INVALID_AK = 100006


    /**
     *  7: 签名失败，请确保签名的相关参数正确，联系AI服务集成方
     */
    const val SIGNATURE_ERROR = 100007


    /**
     *  8: 签名过期，联系AI服务集成方
     */
    const val SIGNATURE_EXPIRE = 100008


    /**
     *  9: 解密错误，联系AI服务集成方
     */
    const val DECRYPT_ERROR = 100009


    /**
     *  10: 服务端请求下载url失败
     */
    const val FILE_DOWNLOAD_FAILED = 100010


    /**
     *  11: 文件解析失败，检查传入的file url有效性。
     */
    const val FILE_PARSE_FAILED = 100011


    /**
     *  12: 输入文件未准备就绪。
     *   1.先检查传入的file url有效性，
     *   2.若有效性无问题，则当前语种检测结果还拿不到，建议等待可判断输入语种3s重试
     */
    const val FILE_NOT_PREPARED = 100012

    /**
     *  13: 输入内容为空，输入内容过短，检查API入参
     */
    const val INPUT_LENGTH_SHORT_ERROR = 100013

    /**
     *  14: LLM接口超时
     */
    const val LLM_INTERFACE_TIMEOUT = 100014

    /**
     *  15: 主题写作主题获取失败，检查API传入的file
     */
    const val LLM_GET_THEME_FAILED = 100015

    /**
     *  16: 不支持该语言的主题获取， 检查API传入的language
     */
    const val LLM_THEME_NOT_SUPPORT = 100016

    /**
     *  17: 当前输入语种暂不支持输入
     */
    const val INPUT_LANGUAGE_NOT_SUPPORT = 100017

    /**
     *  18: 服务端调用语种服务失败
     */
    const val LANGUAGE_DETECT_SERVER_FAILED = 100018

    /**
     *  19: 额拉调用失败
     */
    const val EULER_SERVER_FAILED = 100019

    /**
     *  20: [LangTip部分语言不支持]当前语言暂不支持: %s, 请用以下语言输入: %s
     */
    const val LANG_TIP_PART_LANGUAGE_NOT_SUPPORT = 100020

    /**
     *  21: [LangTip不支持所有语言]当前只支持%s输入
     */
    const val LANG_TIP_ALL_LANGUAGE_NOT_SUPPORT = 100021

    /**
     *  22: [LangTip系统语言不支持]当前设备的输入语言不支持
     */
    const val LANG_TIP_SYSTEM_LANGUAGE_NOT_SUPPORT = 100022

    /**
     *  23: [LangTip提示词语种不支持]当前提示词语种不支持
     */
    const val LANG_TIP_PROMPT_NOT_SUPPORT = 100023

    /**
     *  30: 主题写作主题获取不更新，检查API传入的file
     */
    const val LLM_GET_THEME_NO_UPDATE = 100030

    /**
     *  机务服务通用服务端错误
     */
    const val AI_SERVICE_ERROR = 200001

    /**
     *  机务服务停止
     */
    const val AI_SERVICE_STOP = 200002

    /**
     *  机务服务token超出
     */
    const val AI_SERVICE_TOKEN_EXCEED = 200003

    /**
     *  通用客户端带服务，错误方法调用服务，检查，是否根据 AIResultCallback 接口对应的回调中判断方法方法
     */
    const val INPUT_ERROR = 300001

    /**
     *  业务客户端错误
     *  1: transform 请求参数 mPackageName、aiUuid为空, 检查API入参
     *  2: requestGenerateText 返回为空、errorCode不为0，检查请求是否正常 获取接口参数
     *  3: requestStatus errorCode不为0，检查请求的接口参数
     *  4. requestGetPPTCategories 返回数据解析为空，检查请求的接口参数
     *  5. requestGetPPTTemplates 返回数据解析为空，检查请求的接口参数
     *  6. requestGetPPTRecommendedTopic 返回数据解析为空，检查请求的接口参数
     *  7. requestGetPPTOutline 返回数据解析为空，检查请求的接口参数
     *  8. requestGeneratePPT 返回数据解析为空，检查请求的接口参数
     *  9. requestExportPPT 返回数据解析为空，检查请求的接口参数
     */
    const val LLM_CLIENT_ERROR = 300002

    /**
     *  业务客户端错误
     *  10: requestGetPPTPreview：返回数据解析为空，检查请求接口
     */
    const val NER_CLIENT_ERROR = 300003

    /**
     *  语音纪要内部错误
     */
    const val VOICE_SUMMARY_INNER_ERROR = 300000

    /**
     * 改写内部错误
     */
    const val INNER_REWRITE_GENERAL_ERROR = 500000

    /**
     * 图文结果表格生成失败
     */
    const val REWRITE_TABLE_GEN_FAILED = 500003

    /**
     * 图文结果排版失败
     */
    const val REWRITE_TYPESETTING_FAILED = 500004

    /**
     * 润色失败
     */
    const val REWRITE_POLISH_FAILED = 500005


    /**
     * 撰写内部错误
     */
    const val LLM_SUMMARY_INNER_ERROR = 400000

    /**
     * Base value of the PPT band. The specific PPT failures below run from 600001 to 600008, while
     * PPT success is reported as 0 and not as a value in this band.
     */
    const val PPT_GENERATE_SERVER_FAILED = 600000


    /**
     * PPT生成成功
     */
    const val PPT_GENERATE_SUCCESS = 0

    /**
     * PPT安全检测失败
     */
    const val PPT_GENERATE_AI_FIREWALL_CHECK_FAILED = 600001

    /**
     * PPT主题语言不支持
     */
    const val PPT_GENERATE_LANGUAGE_NOT_SUPPORT = 600002

    /**
     * PPT解析主题内容失败
     */
    const val PPT_GENERATE_PARSE_FAILED = 600003

    /**
     * PPT主题过长
     */
    const val PPT_GENERATE_TOPIC_TOO_LONG = 600004

    /**
     * PPT主题不是有主题含义
     */
    const val PPT_GENERATE_NOT_VALID_CONTENT = 600005

    /**
     * PPT文件解析失败
     */
    const val PPT_GENERATE_PARSE_PDF_FAILED = 600006

    /**
     * PPT生成语种不支持，没有添加到PPT生成的配置中
     */
    const val PPT_GENERATE_HAS_NOT_SUPPORT_LANGUAGE = 600007

    /**
     * Last code in the PPT band, 600008, so the next PPT code would be 600009.
     */
    const val PPT_GENERATE_GET_PREVIEW = 600008

    /**
     * 本地内部值-非接口返回
     * 网络请求超时
     */
    const val INTERNAL_ERROR_TIMEOUT = 1002

    /**
     * 当前网络不可用
     */
    const val INTERNAL_ERROR_CODE_NETWORK_UNREACHABLE = 1003


    /**
     * JSON解析失败
     */
    const val INTERNAL_ERROR_CODE_PARSE_JSON = 1001
}
