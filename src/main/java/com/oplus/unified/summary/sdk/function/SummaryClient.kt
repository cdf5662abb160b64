/*
 * Turns summary, parse, share, language, entity and trace requests into detector calls and routes
 * the replies back to typed callbacks. Public request methods log, then pass their request, their
 * callback and a method-name constant to process from BaseClient. handleInput builds a
 * SummaryInputSlot, stamps the client's bizTag onto request objects, runs detector.process and
 * passes the JSON result to handleOSlotResult. handleResult dispatches a FramePackage to
 * CallbackHandler by that same method name. bizTag is shared state set by initKit, so requests
 * sent before initKit carry "default".
 */
package com.oplus.unified.summary.sdk.function

import android.content.Context

import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.callback.IAIMessenger
import com.oplus.unified.summary.sdk.callback.Callback
import com.oplus.unified.summary.sdk.callback.IEntityCompositionCallback
import com.oplus.unified.summary.sdk.callback.IParseFileCallback
import com.oplus.unified.summary.sdk.callback.IShareCallback
import com.oplus.unified.summary.sdk.callback.ISummaryCallback
import com.oplus.unified.summary.sdk.callback.ISummaryInitCallback
import com.oplus.unified.summary.sdk.callback.ISupportLanguageCallback
import com.oplus.unified.summary.sdk.callback.ITraceCallback
import com.oplus.unified.summary.sdk.common.BaseClient
import com.oplus.unified.summary.sdk.common.BaseOutputSlot
import com.oplus.unified.summary.sdk.common.BaseParseRequest
import com.oplus.unified.summary.sdk.common.BaseProcessRequest
import com.oplus.unified.summary.sdk.common.BaseSummaryRequest
import com.oplus.unified.summary.sdk.common.RequestParamConstant
import com.oplus.unified.summary.sdk.common.SummaryInitParam
import com.oplus.unified.summary.sdk.model.CommonObject
import com.oplus.unified.summary.sdk.process.EntityCompositionRequest
import com.oplus.unified.summary.sdk.process.ShareLinkRequest
import com.oplus.unified.summary.sdk.process.SupportLanguagesRequest
import com.oplus.unified.summary.sdk.utils.AILogHelper

/**
 * AI看点Kit客户端。
 */
class SummaryClient(context: Context, detector: SummaryDetector)
    : BaseClient<SummaryInputSlot, BaseOutputSlot, SummaryDetector>(context, detector, TAG) {
    /**
     * Returns true without any check; isPluginSupport below does the same.
     */
    fun isDeviceSupport(): Boolean {
        return true
    }
    fun isPluginSupport(): Boolean {
        return true
    }
    /**
     * The method names double as routing keys: handleInput writes them into the slot's method
     * parameter, and handleResult matches the returned originMethods against them.
     */
    companion object {
        const val TAG = "SummaryClient"
        const val METHOD_PARSE_FILE = "method_parse_file"
        const val METHOD_GET_SUMMARY = "method_get_summary"
        const val METHOD_STOP_TASK = "method_stop_task"
        const val METHOD_RELEASE = "method_release"
        const val METHOD_INIT_KIT = "method_init_kit"
        const val METHOD_ENTITY_COMPOSITION = "entityComposition"
        const val METHOD_TRACE_ORIGIN_LOCATION = "method_trace_origin_location"
        const val METHOD_GET_SUPPORT_LANGUAGE = "getSupportLanguage"
        const val METHOD_SUMMARY_SHARE = "summaryShare"
    }
    /**
     * initKit writes this tag, and handleInput copies it onto every summary, parse and process
     * request; stopTask also sends it. It stays "default" until initKit runs.
     */
    private var bizTag: String = "default"
    /**
     * 初始化client。
     *
     * @param param 初始化参数
     */
    fun initKit(param: SummaryInitParam) {
        // Stores the tag before calling process, so the CommonObject and later requests share it.
        // With no callback, handleResult's init branch finds nothing to call.
        AILogHelper.i(TAG, "initKit: bizTag = ${param.appTag}")
        bizTag = param.appTag
        process(
            CommonObject(
                bizTag,
                param.secondAppTag,
                param.thirdAppTag,
                isSupportDataTraining = param.isSupportDataTraining,
                appId = param.appId),
            callback = null, methods = METHOD_INIT_KIT
        )
    }

    /**
     * 初始化client。
     *
     * @param param 初始化参数
     * @param callback [ISummaryInitCallback] 初始化结果
     */
    fun initKit(param: SummaryInitParam, callback: ISummaryInitCallback) {
        // Same as the overload above, but the callback reaches handleResult, where it is cast back
        // to ISummaryInitCallback.
        AILogHelper.i(TAG, "initKit: bizTag = ${param.appTag}")
        bizTag = param.appTag
        process(
            CommonObject(
                bizTag,
                param.secondAppTag,
                param.thirdAppTag,
                isSupportDataTraining = param.isSupportDataTraining,
                appId = param.appId),
            callback,
            METHOD_INIT_KIT
        )
    }

    /**
     * 发送释放请求
     *
     * @param bizTag 标识符
     */
    fun release(bizTag: String) {
        // Uses the tag passed in, not the stored bizTag, and leaves the field unchanged.
        // handleResult has no branch for METHOD_RELEASE.
        AILogHelper.i(TAG, "release: bizTag = $bizTag")
        process(CommonObject(bizTag), null, METHOD_RELEASE)
    }

    /**
     * 生成摘要
     *
     * @param summaryRequest [BaseSummaryRequest] 摘要请求
     * @param callback [ISummaryCallback] 完成事件
     */
    fun getSummary(summaryRequest: BaseSummaryRequest, callback: ISummaryCallback) {
        AILogHelper.i(TAG, "[getSummary] request = $summaryRequest")
        process(summaryRequest, callback, METHOD_GET_SUMMARY)
    }

    /**
     * 依据sessionId停止生成导图摘要
     *
     * @param sessionId 句柄
     */
    fun stopTask(sessionId: String) {
        // Sends the stored bizTag, with sessionId as the fourth positional argument of
        // CommonObject and the second and third left null. METHOD_STOP_TASK has no branch in
        // handleResult.
        AILogHelper.i(TAG, "stopMindMapSummary: bizTag = $bizTag, sessionId = $sessionId")
        process(CommonObject(bizTag, null, null, sessionId), null, METHOD_STOP_TASK)
    }

    /**
     * 解析文件
     *
     * @param request 详见docRequest
     * @param callback DocParseResp
     */
    fun parseFile(
            request: BaseParseRequest,
            callback: IParseFileCallback
    ) {
        AILogHelper.i(TAG, "[uploadFile] request:$request")
        process(request, callback, METHOD_PARSE_FILE)
    }

    fun getSupportLanguages(request: SupportLanguagesRequest,
            callback: ISupportLanguageCallback) {
        AILogHelper.i(TAG, "[getSupportLanguages]: request = $request")
        process(request, callback, METHOD_GET_SUPPORT_LANGUAGE)
    }

    fun summaryShare(request: ShareLinkRequest, callback: IShareCallback) {
        AILogHelper.i(TAG, "[summaryShare]: request = $request")
        process(request, callback, METHOD_SUMMARY_SHARE)
    }

    fun getEntityCombination(request: EntityCompositionRequest, callback: IEntityCompositionCallback) {
        AILogHelper.i(TAG, "[getEntityCombination]: request = $request")
        process(request, callback, METHOD_ENTITY_COMPOSITION)
    }

    fun traceOriginLocation(request: BaseSummaryRequest, callback: ITraceCallback) {
        AILogHelper.i(TAG, "[traceOriginLocation]: request = $request")
        process(request, callback, METHOD_TRACE_ORIGIN_LOCATION)
    }


    override fun handleResult(fp: FramePackage?, callback: Callback?, originMethods: String?) {
        AILogHelper.i(TAG, "handling result for method: $originMethods")

        // Each branch casts the callback to the type its request method took. A failed cast gives
        // null, which CallbackHandler still receives, except for init, which skips the call. Stop
        // and release have no branch, so they fall through without any callback.
        when (originMethods) {
            METHOD_INIT_KIT -> {
                (callback as? ISummaryInitCallback)?.let { CallbackHandler.handleInitCallback(fp, it) }
            }
            METHOD_GET_SUMMARY -> {
                CallbackHandler.handleGetSummaryCallback(fp, callback as? ISummaryCallback)
            }
            METHOD_ENTITY_COMPOSITION -> {
                CallbackHandler.handleEntityCompositionCallback(fp, callback as? IEntityCompositionCallback)
            }
            METHOD_TRACE_ORIGIN_LOCATION -> {
                CallbackHandler.handleTraceOriginLocationCallback(fp, callback as? ITraceCallback)
            }
            METHOD_PARSE_FILE -> {
                CallbackHandler.handleParseFileCallback(fp, callback as? IParseFileCallback)
            }
            METHOD_GET_SUPPORT_LANGUAGE -> {
                CallbackHandler.handleGetSupportLanguageCallback(fp, callback as? ISupportLanguageCallback)
            }
            METHOD_SUMMARY_SHARE -> {
                CallbackHandler.handleSummaryShareCallback(fp, callback as? IShareCallback)
            }
        }
    }

    override fun <T> handleInput(
        request: T?,
        callback: Callback?,
        method: String?,
        messenger: IAIMessenger?
    ): String? {
        // A null request or method ends processing before any slot is created and returns null.
        if (request == null || method == null) {
            AILogHelper.e(TAG, "[handleInput] request == null")
            return null
        }
        AILogHelper.i(TAG, "[handleInput] process:$method")
        // These casts rely on detector being a SummaryDetector, whose factories return exactly
        // these types.
        val inputSlot = detector.createInputSlot() as SummaryInputSlot
        // A fixed SDK version parameter is attached to every input slot.
        inputSlot.setCustomParam(RequestParamConstant.SDK_VERSION, "1.0.0")
        // The request type picks the slot setter. The three request families get the client's
        // bizTag written into them, replacing whatever the caller set, while a CommonObject keeps
        // the tag it was built with. Any other type is logged and yields null without reaching the
        // detector.
        when (request) {
            is BaseSummaryRequest -> {
                request.bizTag = bizTag
                inputSlot.setInputRequestData(request, method)
            }
            is BaseParseRequest -> {
                request.bizTag = bizTag
                inputSlot.setParseRequestData(request, method)
            }
            is BaseProcessRequest -> {
                request.bizTag = bizTag
                inputSlot.setProcessRequestData(request, method)
            }
            is CommonObject -> {
                inputSlot.setInputCommonObject(request, method)
            }
            else -> {
                AILogHelper.e(
                    TAG,
                    "method: $method, error requestType"
                )
                return null
            }
        }
        inputSlot.messenger = messenger
        val outputSlot = detector.createOutputSlot() as BaseOutputSlot
        detector.process(inputSlot, outputSlot)
        val jsonResult = outputSlot.jsonResult
        // detector.process must fill jsonResult. If it stays null, the !! throws
        // NullPointerException before handleOSlotResult or the return runs.
        handleOSlotResult(request, jsonResult!!, callback, method)
        return outputSlot.jsonResult
    }
}
