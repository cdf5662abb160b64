/*
 * Client-side facade that turns each public call into one call on a MultimodalClient, which is
 * built at construction with a detector named by getDetectName. Request methods pass the request
 * and callback through unchanged, some after logging the client, and results come back only
 * through the callbacks. initKit first writes the app package name and the data-training flag into
 * GlobalInfoUtil and then initializes the client. release reads that package name, so initKit is
 * expected before release. URI grant and revoke calls work on the held Context, independent of the
 * client.
 */
package com.oplus.ai.sdk.multimodal

import android.content.Context
import android.content.Intent
import android.net.Uri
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
import com.oplus.ai.sdk.multimodal.common.ClientInterface
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.function.MultimodalClient
import com.oplus.ai.sdk.multimodal.function.MultimodalDetector
import com.oplus.ai.sdk.multimodal.model.KitInitParam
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

/**
 * The context is kept for the URI permission calls and is also handed to the client and the
 * detector.
 */
public class MultimodalKit(private val context: Context) {
    /**
     * Built eagerly, so each instance owns one client for its whole lifetime; no method replaces
     * it.
     */
    private val client = MultimodalClient(context, MultimodalDetector(context, getDetectName()))

    public companion object{
        public const val TAG = "MultimodalKit"

        // Both helpers return constants from RequestParamConstant and need no instance.
        public fun getDetectName(): String = RequestParamConstant.DETECTOR_NAME

        public fun getSceneName(): String = RequestParamConstant.SCENE_NAME_KEY
    }

    /**
     * Only forwards the id; the client decides which running task, if any, it matches.
     */
    public fun cancelTask(requestId: String) {
        client.cancelTask(requestId)
    }

    public fun chatAssistant(request: ChatAssistantRequest, callback: IHttpSseChatAssistantCallback) {
        AILogHelper.i(TAG, "GPPT ChatAssistant: client = $client")
        client.chatAssistant(request, callback)
    }

    public fun exportPPT(request: GeneratePPTExportRequest, callback: GeneratePPTExportCallback) {
        client.exportPPT(request, callback)
    }

    /**
     * Public names differ from client names: ImageWithText maps to text2Image, WritingWithImage to
     * image2Writing, WritingWithMulti to multi2Writing, and WritingWithText to text2Writing.
     */
    public fun generateImageWithText(request: GenerateImageWithTextRequest, callback: IHttpRequestCallback) {
        client.text2Image(request, callback)
    }

    /**
     * generatePPT, exportPPT and the getPPT calls each take their own typed callback rather than
     * IHttpRequestCallback.
     */
    public fun generatePPT(request: GeneratePPTGenRequest, callback: GeneratePPTCallback) {
        client.generatePPT(request, callback)
    }

    public fun generateReplyWithText(request: GenerateReplyWithTextRequest, callback: IHttpRequestCallback) {
        client.generateReplyWithText(request, callback)
    }

    /**
     * Image-based writing reports through a plain IHttpRequestCallback, while the multi and text
     * variants below take an IHttpSseWritingCallback.
     */
    public fun generateWritingWithImage(request: GenerateWritingWithImageRequest, callback: IHttpRequestCallback) {
        client.image2Writing(request, callback)
    }

    public fun generateWritingWithMulti(request: GenerateWritingWithMultiRequest, callback: IHttpSseWritingCallback) {
        client.multi2Writing(request, callback)
    }

    public fun generateWritingWithText(request: GenerateWritingWithTextRequest, callback: IHttpSseWritingCallback) {
        client.text2Writing(request, callback)
    }

    public fun getPPTCategory(request: GeneratePPTCategoryRequest, callback: GetPPTCategoryCallback) {
        AILogHelper.i(TAG, "GPPT getPPTTemplate: client = $client")
        client.getPPTCategory(request, callback)
    }

    public fun getPPTOutline(request: GeneratePPTOutlineRequest, callback: GetPPTOutlineCallback) {
        client.getPPTOutline(request, callback)
    }

    public fun getPPTPreview(request: GeneratePPTPreviewRequest, callback: GetPPTPreviewCallback) {
        AILogHelper.i(TAG, "GPPT getPPTPreview: client = $client")
        client.getPPTPreview(request, callback)
    }

    public fun getPPTRecommended(request: GeneratePPTRecommendedRequest, callback: GetPPTRecommendedCallback) {
        AILogHelper.i(TAG, "GPPT getPPTTemplate: client = $client")
        client.getPPTRecommended(request, callback)
    }

    public fun getPPTTemplate(request: GeneratePPTTemplateRequest, callback: GetPPTTemplateCallback) {
        AILogHelper.i(TAG, "GPPT getPPTTemplate: client = $client")
        client.getPPTTemplate(request, callback)
    }

    /**
     * The language list and writing config lookups share the plain request callback and add no
     * logging.
     */
    public fun getSupportLanList(request: GetSupportLanListRequest, callback: IHttpRequestCallback) {
        client.getSupportLanList(request, callback)
    }

    public fun getWritingConfig(request: GetWritingConfigRequest, callback: IHttpRequestCallback) {
        client.getWritingConfig(request, callback)
    }

    /**
     * Gives the com.oplus.aiunit package read access to each URI through the platform's per-URI
     * grant; an empty list does nothing. Pair it with revokeUriPermission on the same list once
     * the work is done.
     */
    public fun grantUriPermission(uriList: List<Uri>) {
        uriList.forEach { uri ->
            AILogHelper.i(TAG, "grantUriPermission: uri = $uri")
            context.grantUriPermission("com.oplus.aiunit", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * The globals are written before the client is initialized, so they are already set when it
     * runs. If the client is not a ClientInterface, they are still written, but no init happens
     * and initCallback is never invoked here.
     */
    public fun initKit(initParam: KitInitParam, initCallback: KitInitCallback) {
        GlobalInfoUtil.appPackageName = initParam.appPackageName
        GlobalInfoUtil.isSupportDataCollection = initParam.isSupportDataTraining
        (client as? ClientInterface)?.initKit(initParam, initCallback)
    }

    public fun markDownTransForm(request: MarkDownTransFormRequest, callback: IHttpRequestCallback) {
        AILogHelper.i(TAG, "MDTF markDownTransForm: client = $client")
        client.markDownTransForm(request, callback)
    }

    public fun queryImageState(request: QueryImageStateRequest, callback: IHttpRequestCallback) {
        client.queryImageState(request, callback)
    }

    public fun release() {
        // Release is skipped while the shared package name written by initKit is empty, for
        // example when initKit received an empty appPackageName; the client must also be a
        // ClientInterface.
        if (GlobalInfoUtil.appPackageName.isNotEmpty()){
            (client as? ClientInterface)?.release()
        }
    }

    /**
     * Mirrors grantUriPermission with the same package and flag, removing the read grant for each
     * URI.
     */
    public fun revokeUriPermission(uriList: List<Uri>) {
        uriList.forEach { uri ->
            AILogHelper.i(TAG, "revokeUriPermission: uri = $uri")
            context.revokeUriPermission("com.oplus.aiunit", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Theme writing generation reports through IHttpSseWritingCallback, while the prompt and theme
     * queries below use a plain IHttpRequestCallback.
     */
    public fun themeWritingGenerateText(request: ThemeWritingGenerateTextRequest, callback: IHttpSseWritingCallback) {
        AILogHelper.i(TAG, "GPPT themeWritingGenerateText: client = $client")
        client.themeWritingGenerateText(request, callback)
    }

    public fun themeWritingQueryPrompt(request: ThemeWritingQueryPromptRequest, callback: IHttpRequestCallback) {
        AILogHelper.i(TAG, "GPPT themeWritingQueryPrompt: client = $client")
        client.themeWritingQueryPrompt(request, callback)
    }

    public fun themeWritingQueryTheme(request: ThemeWritingQueryThemeRequest, callback: IHttpRequestCallback) {
        AILogHelper.i(TAG, "GPPT themeWritingQueryTheme: client = $client")
        client.themeWritingQueryTheme(request, callback)
    }
}
