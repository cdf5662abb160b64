/*
 * Bridges app calls to a detector. Each public method hands a request, a callback and a method
 * constant to the inherited process. handleInput turns the request into a MultimodalInputSlot
 * tagged with that constant, runs the detector synchronously into a BaseOutputSlot and passes the
 * JSON result on to handleOSlotResult. Results that arrive as a FramePackage reach handleResult,
 * which routes them by the same constant to a CallbackHandler function, with the callback narrowed
 * to the interface that function expects. Shared state comes from GlobalInfoUtil: the package name
 * and the data collection flag are stamped onto every BaseRequest, and the package name is reused
 * for release and cancellation.
 */
package com.oplus.ai.sdk.multimodal.function

import android.content.Context

import com.oplus.ai.sdk.multimodal.callback.GeneratePPTCallback
import com.oplus.ai.sdk.multimodal.callback.GeneratePPTExportCallback
import com.oplus.ai.sdk.multimodal.callback.GetPPTCategoryCallback
import com.oplus.ai.sdk.multimodal.callback.GetPPTOutlineCallback
import com.oplus.ai.sdk.multimodal.callback.GetPPTPreviewCallback
import com.oplus.ai.sdk.multimodal.callback.GetPPTRecommendedCallback
import com.oplus.ai.sdk.multimodal.callback.GetPPTTemplateCallback
import com.oplus.ai.sdk.multimodal.callback.IHttpRequestCallback
import com.oplus.ai.sdk.multimodal.callback.IHttpSseChatAssistantCallback
import com.oplus.ai.sdk.multimodal.callback.IHttpSseWritingCallback
import com.oplus.ai.sdk.multimodal.callback.KitInitCallback
import com.oplus.ai.sdk.multimodal.common.BaseClient
import com.oplus.ai.sdk.multimodal.common.BaseOutputSlot
import com.oplus.ai.sdk.multimodal.common.ClientInterface
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.model.CommonObject
import com.oplus.ai.sdk.multimodal.model.KitInitParam
import com.oplus.ai.sdk.multimodal.request.BaseRequest
import com.oplus.ai.sdk.multimodal.request.ChatAssistantRequest
import com.oplus.ai.sdk.multimodal.request.GenerateImageWithTextRequest
import com.oplus.ai.sdk.multimodal.request.GeneratePPTCategoryRequest
import com.oplus.ai.sdk.multimodal.request.GeneratePPTExportRequest
import com.oplus.ai.sdk.multimodal.request.GeneratePPTGenRequest
import com.oplus.ai.sdk.multimodal.request.GeneratePPTOutlineRequest
import com.oplus.ai.sdk.multimodal.request.GeneratePPTPreviewRequest
import com.oplus.ai.sdk.multimodal.request.GeneratePPTRecommendedRequest
import com.oplus.ai.sdk.multimodal.request.GeneratePPTTemplateRequest
import com.oplus.ai.sdk.multimodal.request.GenerateReplyWithTextRequest
import com.oplus.ai.sdk.multimodal.request.GenerateWritingWithImageRequest
import com.oplus.ai.sdk.multimodal.request.GenerateWritingWithMultiRequest
import com.oplus.ai.sdk.multimodal.request.GenerateWritingWithTextRequest
import com.oplus.ai.sdk.multimodal.request.GetSupportLanListRequest
import com.oplus.ai.sdk.multimodal.request.GetWritingConfigRequest
import com.oplus.ai.sdk.multimodal.request.MarkDownTransFormRequest
import com.oplus.ai.sdk.multimodal.request.QueryImageStateRequest
import com.oplus.ai.sdk.multimodal.request.ThemeWritingGenerateTextRequest
import com.oplus.ai.sdk.multimodal.request.ThemeWritingQueryPromptRequest
import com.oplus.ai.sdk.multimodal.request.ThemeWritingQueryThemeRequest
import com.oplus.ai.sdk.multimodal.utils.AILogHelper
import com.oplus.ai.sdk.multimodal.utils.GlobalInfoUtil
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.callback.IAIMessenger

/**
 * The type arguments tie this client to MultimodalInputSlot and MultimodalDetector, which is what
 * lets handleInput cast the slots the detector creates to those types.
 */
class MultimodalClient (context: Context, detector: MultimodalDetector) : BaseClient<MultimodalInputSlot, BaseOutputSlot, MultimodalDetector>(
    context, detector, TAG
), ClientInterface {
    /**
     * Initialisation sends the KitInitParam itself rather than a BaseRequest, so handleInput takes
     * its KitInitParam branch and adds no package name or data collection flag.
     */
    override fun initKit(initParam: KitInitParam, initCallback: KitInitCallback) {
        process(initParam, initCallback, RequestParamConstant.METHOD_INIT_KIT)
    }

    override fun release() {
        AILogHelper.i(TAG, "GPPT release GlobalInfoUtil.appPackageNam：" + GlobalInfoUtil.appPackageName)
        // Release sends a CommonObject holding only the stored package name, with a null callback,
        // so no result handler receives a callback for it.
        process(CommonObject(GlobalInfoUtil.appPackageName), null, RequestParamConstant.METHOD_RELEASE)
    }

    fun cancelTask(requestId: String) {
        AILogHelper.i(TAG, "GPPT cancelTask GlobalInfoUtil.appPackageNam：" + GlobalInfoUtil.appPackageName + ", requestId: " + requestId)
        // A stop request carries both the package name and the request id, and it is sent only
        // when the stored package name is not empty; otherwise the call only writes the log line.
        if (GlobalInfoUtil.appPackageName != "") {
            process(CommonObject(GlobalInfoUtil.appPackageName, requestId), null, RequestParamConstant.METHOD_STOP_TASK)
        }
    }

    /**
     * The order of the type checks matters. A BaseRequest is handled first and changed in place:
     * its bizTag is overwritten with the global package name and its data training flag is copied
     * from the collection setting, so the caller's object keeps these values afterwards. Any other
     * type, for example a plain String, logs an error and returns null before the detector runs,
     * so neither handleOSlotResult nor the callback is reached.
     */
    override fun <T, C> handleInput(request: T, callback: C, method: String, messenger: IAIMessenger?): String? {
        AILogHelper.i(TAG, "process:$method")
        // The casts rely on the detector creating a MultimodalInputSlot and a BaseOutputSlot,
        // which MultimodalDetector does. A null return would make the cast throw instead.
        val input: MultimodalInputSlot = detector.createInputSlot() as MultimodalInputSlot
        // Every input carries this fixed SDK version string, whatever the method or request type.
        input.setCustomParam(RequestParamConstant.SDK_VERSION, "0.0.1.6-alphab8b5cad")
        if (request is BaseRequest) {
            val baseRequest: BaseRequest = request
            baseRequest.bizTag = GlobalInfoUtil.appPackageName
            baseRequest.isSupportDataTraining = GlobalInfoUtil.isSupportDataCollection
            input.setInputRequestData(baseRequest, method)
        } else if (request is KitInitParam) {
            input.setInputKitInitParam(request, method)
        } else if (request is CommonObject) {
            input.setInputCommonObject(request, method)
        } else {
            AILogHelper.e(TAG, "method: $method, error requestType")
            return null
        }
        // The messenger may be null and is set on every input that passed the type checks.
        input.setMessenger(messenger)
        val output: BaseOutputSlot = detector.createOutputSlot() as BaseOutputSlot
        // detector.process runs in this call and fills the output slot, so jsonResult is read
        // right after it. The !! throws NullPointerException if jsonResult is still null, and then
        // neither handleOSlotResult runs nor a value is returned. Otherwise the same string is
        // both handed on and returned to the caller.
        detector.process(input, output)
        handleOSlotResult(request, output.jsonResult!!, callback, method)
        return output.jsonResult
    }

    /**
     * Each branch passes the package on with the callback only if the callback implements the
     * interface that handler expects. A mismatch reaches the handler as null; for example, a
     * GeneratePPTCallback supplied for METHOD_CHAT_REPLY arrives there as a null
     * IHttpRequestCallback. A constant with no branch below, such as METHOD_RELEASE or
     * METHOD_TEXT_TO_IMAGE, matches nothing, and the call returns without action.
     */
    override fun <C> handleResult(pkg: FramePackage?, callback: C, originMethods: String) {
        AILogHelper.i(TAG, "handling result for method: $originMethods")

        when (originMethods) {
            RequestParamConstant.METHOD_INIT_KIT -> {
                CallbackHandler.handleKitInitResult(
                    pkg,
                    if (callback is KitInitCallback) callback else null
                )
            }

            // Chat reply, markdown transform, writing config, language list and both theme queries
            // all expect IHttpRequestCallback, so the package alone decides what each of these
            // handlers reports.
            RequestParamConstant.METHOD_CHAT_REPLY -> {
                CallbackHandler.handleChatReplyResult(
                    pkg,
                    if (callback is IHttpRequestCallback) callback else null
                )
            }

            // Each PPT step (generate, template, recommended, category, preview, outline, export)
            // has its own callback interface, so a callback is forwarded only to the one branch
            // written for it.
            RequestParamConstant.METHOD_GENERATE_PPT -> {
                CallbackHandler.handleGeneratePPTResult(
                    pkg,
                    if (callback is GeneratePPTCallback) callback else null
                )
            }

            RequestParamConstant.METHOD_GET_PPT_TEMPLATE -> {
                CallbackHandler.handleGetPPTTemplateResult(pkg, if (callback is GetPPTTemplateCallback) callback else null)
            }

            RequestParamConstant.METHOD_GET_PPT_RECOMMENDED -> {
                CallbackHandler.handleGetPPTRecommendedResult(pkg, if (callback is GetPPTRecommendedCallback) callback else null)
            }

            RequestParamConstant.METHOD_GET_PPT_CATEGORY -> {
                CallbackHandler.handleGetPPTCategoryResult(pkg, if (callback is GetPPTCategoryCallback) callback else null)
            }

            RequestParamConstant.METHOD_GET_PPT_PREVIEW -> {
                CallbackHandler.handleGetPPTPreviewResult(pkg, if (callback is GetPPTPreviewCallback) callback else null)
            }

            RequestParamConstant.METHOD_GET_PPT_OUTLINE -> {
                CallbackHandler.handleGetPPTOutlineResult(pkg, if (callback is GetPPTOutlineCallback) callback else null)
            }

            RequestParamConstant.METHOD_EXPORT_PPT -> {
                CallbackHandler.handleExportPPTResult(
                    pkg,
                    if (callback is GeneratePPTExportCallback) callback else null
                )
            }

            RequestParamConstant.METHOD_MARKDOWN_TRANSFORM -> {
                CallbackHandler.handleMarkDownTransFormResult(pkg, if (callback is IHttpRequestCallback) callback else null)
            }
            RequestParamConstant.METHOD_CHAT_ASSISTANT -> {
                CallbackHandler.handleChatAssistant(
                    pkg,
                    if (callback is IHttpSseChatAssistantCallback) callback else null
                )
            }

            // Text, multi-input and theme text writing all narrow to IHttpSseWritingCallback, so
            // the same callback type serves all three branches.
            RequestParamConstant.METHOD_TEXT_TO_WRITING -> {
                CallbackHandler.handleTextToWritingResult(
                    pkg,
                    if (callback is IHttpSseWritingCallback) callback else null
                )
            }

            RequestParamConstant.METHOD_MULTI_TO_WRITING -> {
                CallbackHandler.handleMultiToWritingResult(pkg, if (callback is IHttpSseWritingCallback) callback else null)
            }

            RequestParamConstant.METHOD_GET_WRITING_CONFIG -> {
                CallbackHandler.handleGetWritingConfigResult(pkg, if (callback is IHttpRequestCallback) callback else null)
            }

            RequestParamConstant.METHOD_GET_SUPPORT_LAN_LIST -> {
                CallbackHandler.handleSupportLanListResult(pkg, if (callback is IHttpRequestCallback) callback else null)
            }

            RequestParamConstant.METHOD_THEME_WRITING_QUERY_THEME -> {
                CallbackHandler.handleThemeWritingQueryThemeResult(pkg, if (callback is IHttpRequestCallback) callback else null)
            }
            RequestParamConstant.METHOD_THEME_WRITING_QUERY_PROMPT -> {
                CallbackHandler.handleThemeWritingQueryPromptResult(pkg, if (callback is IHttpRequestCallback) callback else null)
            }

            RequestParamConstant.METHOD_THEME_WRITING_GENERATE_TEXT -> {
                CallbackHandler.handleThemeWritingGenerateTextResult(pkg, if (callback is IHttpSseWritingCallback) callback else null)
            }

        }
    }

    /**
     * Each request method only pairs a request type with its method constant. That constant picks
     * the handleResult branch, so a callback reaches a CallbackHandler function from there only if
     * a branch exists for it.
     */
    fun generateReplyWithText(request: GenerateReplyWithTextRequest, callback: IHttpRequestCallback) {
        process(request, callback, RequestParamConstant.METHOD_CHAT_REPLY)
    }

    fun getWritingConfig(request: GetWritingConfigRequest, callback: IHttpRequestCallback) {
        process(request, callback, RequestParamConstant.METHOD_GET_WRITING_CONFIG)
    }

    fun getSupportLanList(request: GetSupportLanListRequest, callback: IHttpRequestCallback) {
        process(request, callback, RequestParamConstant.METHOD_GET_SUPPORT_LAN_LIST)
    }

    fun text2Writing(request: GenerateWritingWithTextRequest, callback: IHttpSseWritingCallback) {
        process(request, callback, RequestParamConstant.METHOD_TEXT_TO_WRITING)
    }

    /**
     * Text-to-image, image-to-writing and image-state queries use constants that have no branch in
     * handleResult, so their callback is not passed to any CallbackHandler function from there.
     */
    fun text2Image(request: GenerateImageWithTextRequest, callback: IHttpRequestCallback) {
        process(request, callback, RequestParamConstant.METHOD_TEXT_TO_IMAGE)
    }

    fun image2Writing(request: GenerateWritingWithImageRequest, callback: IHttpRequestCallback) {
        process(request, callback, RequestParamConstant.METHOD_IMAGE_TO_WRITING)
    }

    fun multi2Writing(request: GenerateWritingWithMultiRequest, callback: IHttpSseWritingCallback) {
        process(request, callback, RequestParamConstant.METHOD_MULTI_TO_WRITING)
    }

    fun queryImageState(request: QueryImageStateRequest, callback: IHttpRequestCallback) {
        process(request, callback, RequestParamConstant.METHOD_QUERY_IMAGE_STATE)
    }

    /**
     * The template, recommended, category and preview calls log with the GPPT prefix before
     * sending; outline, generation and export send without a log line of their own.
     */
    fun getPPTTemplate(request: GeneratePPTTemplateRequest, callback: GetPPTTemplateCallback) {
        AILogHelper.i(TAG, "GPPT getPPTTemplate")
        process(request, callback, RequestParamConstant.METHOD_GET_PPT_TEMPLATE)
    }

    fun getPPTRecommended(request: GeneratePPTRecommendedRequest, callback: GetPPTRecommendedCallback) {
        AILogHelper.i(TAG, "GPPT getPPTRecommended")
        process(request, callback, RequestParamConstant.METHOD_GET_PPT_RECOMMENDED)
    }

    fun getPPTCategory(request: GeneratePPTCategoryRequest, callback: GetPPTCategoryCallback) {
        AILogHelper.i(TAG, "GPPT getPPTCategory")
        process(request, callback, RequestParamConstant.METHOD_GET_PPT_CATEGORY)
    }

    fun getPPTPreview(request: GeneratePPTPreviewRequest, callback: GetPPTPreviewCallback) {
        AILogHelper.i(TAG, "GPPT getPPTPreview")
        process(request, callback, RequestParamConstant.METHOD_GET_PPT_PREVIEW)
    }

    fun getPPTOutline(request: GeneratePPTOutlineRequest, callback: GetPPTOutlineCallback) {
        process(request, callback, RequestParamConstant.METHOD_GET_PPT_OUTLINE)
    }

    fun generatePPT(request: GeneratePPTGenRequest, callback: GeneratePPTCallback) {
        process(request, callback, RequestParamConstant.METHOD_GENERATE_PPT)
    }

    fun exportPPT(request: GeneratePPTExportRequest, callback: GeneratePPTExportCallback) {
        process(request, callback, RequestParamConstant.METHOD_EXPORT_PPT)
    }

    fun markDownTransForm(request: MarkDownTransFormRequest, callback: IHttpRequestCallback) {
        AILogHelper.i(TAG, "MDTF markDownTransForm")
        process(request, callback, RequestParamConstant.METHOD_MARKDOWN_TRANSFORM)
    }

    /**
     * The chat assistant is the only call that takes IHttpSseChatAssistantCallback, and the
     * METHOD_CHAT_ASSISTANT branch is the only one that accepts it.
     */
    fun chatAssistant(request: ChatAssistantRequest, callback: IHttpSseChatAssistantCallback) {
        process(request, callback, RequestParamConstant.METHOD_CHAT_ASSISTANT)
    }

    fun themeWritingQueryTheme(request: ThemeWritingQueryThemeRequest, callback: IHttpRequestCallback) {
        process(request, callback, RequestParamConstant.METHOD_THEME_WRITING_QUERY_THEME)
    }

    fun themeWritingQueryPrompt(request: ThemeWritingQueryPromptRequest, callback: IHttpRequestCallback) {
        process(request, callback, RequestParamConstant.METHOD_THEME_WRITING_QUERY_PROMPT)
    }

    fun themeWritingGenerateText(request: ThemeWritingGenerateTextRequest, callback: IHttpSseWritingCallback) {
        process(request, callback, RequestParamConstant.METHOD_THEME_WRITING_GENERATE_TEXT)
    }

    companion object {
        /**
         * This tag is passed to BaseClient and used in every log line of this class.
         */
        const val TAG: String = "MultimodalClient"
    }
}
