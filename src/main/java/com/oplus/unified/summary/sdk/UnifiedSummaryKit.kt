/*
 * Routes summary, entity-combination, file-parsing and stop requests to either a plugin-backed
 * SummaryClient or an on-device LocalSummaryClient. A true isBackForward always picks the plugin
 * client; otherwise getRunningType() decides, and 0 selects the local path. Local speech
 * summarising has two phases: getSummaryBefore streams partial results to the callback stored by
 * setOfflineSummaryCallback, and getSummary with a SpeechSummaryRequest then finishes the summary
 * on a background thread. The finish thread shares summaryFinishLatch and isSummaryRunning with
 * getEntityCombination, so an entity request that arrives during a finish waits for the latch
 * before it queries the local model.
 */
package com.oplus.unified.summary.sdk

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import com.google.gson.Gson
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.unified.summary.sdk.callback.IEntityCompositionCallback
import com.oplus.unified.summary.sdk.callback.IParseFileCallback
import com.oplus.unified.summary.sdk.callback.IShareCallback
import com.oplus.unified.summary.sdk.callback.ISummaryCallback
import com.oplus.unified.summary.sdk.callback.ISummaryInitCallback
import com.oplus.unified.summary.sdk.callback.ISupportLanguageCallback
import com.oplus.unified.summary.sdk.callback.ITraceCallback
import com.oplus.unified.summary.sdk.common.BaseParseRequest
import com.oplus.unified.summary.sdk.common.BaseSummaryRequest
import com.oplus.unified.summary.sdk.common.RequestParamConstant
import com.oplus.unified.summary.sdk.common.SummaryInitParam
import com.oplus.unified.summary.sdk.dcsTrackingPoint.DcsTrackingPoint
import com.oplus.unified.summary.sdk.function.SummaryClient
import com.oplus.unified.summary.sdk.function.SummaryDetector
import com.oplus.unified.summary.sdk.local.LocalSummaryClient
import com.oplus.unified.summary.sdk.local.bean.LocalEntityResponse
import com.oplus.unified.summary.sdk.local.bean.LocalSummaryResponse
import com.oplus.unified.summary.sdk.local.transform.Transformer
import com.oplus.unified.summary.sdk.process.EntityCompositionRequest
import com.oplus.unified.summary.sdk.process.ShareLinkRequest
import com.oplus.unified.summary.sdk.process.SupportLanguagesRequest
import com.oplus.unified.summary.sdk.speech.SpeechSummaryRequest
import com.oplus.unified.summary.sdk.utils.AILogHelper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * @param context 上下文
 * @param forceCloud 传给端侧摘要客户端，默认false
 */
class UnifiedSummaryKit(private val context: Context,forceCloud:Boolean? = false) {
    companion object {
        const val TAG = "UnifiedSummaryKit"
        /**
         * The getter returns the same detector key that is passed to SummaryDetector and to the
         * AISettings plugin checks below.
         */
        val detectorName: String
            get() = RequestParamConstant.DETECTOR_NAME_KEY

        val sceneName: String
            get() = RequestParamConstant.SCENE_NAME_KEY
    }

    /**
     * Init blocks and property initialisers run in textual order, so this runs before the latch,
     * the flags and the local client below exist; it may use only the constructor's context.
     */
    init {
        initDcsTrack()
    }

    /**
     * Starts with a count of 0, so await() returns at once when no finish has run. Each
     * getSummaryFinish call swaps in a fresh count-1 latch, and waiters await whichever latch is
     * current when they read the reference.
     */
    private val summaryFinishLatch: AtomicReference<CountDownLatch> =
        AtomicReference<CountDownLatch>(CountDownLatch(0))
    /**
     * This flag is true only while a getSummaryFinish worker is running. getEntityCombination
     * checks it to decide whether to wait on the latch.
     */
    private val isSummaryRunning = AtomicBoolean(false)
    /**
     * This is set by setOfflineSummaryCallback. While it is null, dealWithSpeechRequest only logs
     * an error, and getSummaryFinish errors reach no one.
     */
    private var offlineSummaryCallback: ISummaryCallback? = null
    /**
     * Holds the summary type that the current localSummaryClient was built for; it starts at 0.
     * dealWithSpeechRequest compares it with each request's type to decide whether to rebuild the
     * client.
     */
    private var offlineSummaryType: Int = 0

    /**
     * Built on first access, so calls that use only the local path never construct the plugin
     * client until something touches it; destory() touches it unconditionally.
     */
    private val summaryClient: SummaryClient by lazy {
        SummaryClient(
            context, SummaryDetector(
                context, RequestParamConstant.DETECTOR_NAME_KEY
            )
        )
    }

    /**
     * This is a var because dealWithSpeechRequest replaces it when the summary type changes. The
     * first instance uses type 0 and treats a null forceCloud as false; every replacement passes
     * false.
     */
    private var localSummaryClient = LocalSummaryClient(context,offlineSummaryType,forceCloud?:false)

    private fun initDcsTrack() {
        DcsTrackingPoint.getInstance().init(context)
    }

    /**
     * 初始化
     */
    fun initKit(param: SummaryInitParam) {
        // This variant has no callback and always goes to the plugin client, whatever the running
        // type is.
        summaryClient.initKit(param)
    }

    /**
     * 初始化
     * @param param 初始化参数
     * @param isBackForward 是否后前台调用
     */
    fun initKit(
        param: SummaryInitParam,
        callback: ISummaryInitCallback,
        isBackForward: Boolean = false
    ) {
        // Running type 0 reports success at once with a null payload and never initialises the
        // plugin client; the caller's appTag is echoed back.
        if (isBackForward) {
            summaryClient.initKit(param,callback)
        } else if (getRunningType() == 0) {
            callback.onSuccess(param.appTag, null)
        } else {
            summaryClient.initKit(param, callback)
        }

    }

    private fun dealWithSpeechRequest(speechSummaryRequest: SpeechSummaryRequest) {
        // The whole body runs on a new thread and returns nothing. Concurrent calls each start
        // their own thread, so the client swap below is guarded by a lock.
        Thread {
            offlineSummaryCallback?.let { callback ->
                val summaryType =
                    Transformer.getSpeechRequestType(speechSummaryRequest)
                AILogHelper.i(TAG, "[dealWithSpeechRequest] summaryType = $summaryType")
                val localSummaryRequest =
                    Transformer.transformSummaryRequest(speechSummaryRequest)
                AILogHelper.i(
                    TAG,
                    "[dealWithSpeechRequest] localSummaryRequest=$localSummaryRequest"
                )

                // The lock keeps two concurrent requests from both destroying and rebuilding the
                // client, and the block's value becomes the client used after the lock is
                // released. Example: with offlineSummaryType 0 and a request type of 2, the old
                // client is destroyed and a type-2 client is built. A later type-2 request reuses
                // that client, along with the callbacks bound to the earlier request.
                val client = synchronized(this) {
                if (offlineSummaryType != summaryType) {
                    localSummaryClient.destroy()
                    localSummaryClient =
                        LocalSummaryClient(
                            context,
                            summaryType,
                            false
                        )
                    offlineSummaryType = summaryType
                    // A rebuilt client gets fresh stream and error callbacks tagged with this
                    // request's sessionId, unlike setOfflineSummaryCallback, which tags them with
                    // an empty id. When the type is unchanged, the previously registered callbacks
                    // stay in place.
                    localSummaryClient.setCallSummaryCallback(object :
                        LocalSummaryClient.CallSummaryCallback {
                        override fun getSummaryStream(stream: String) {
                            AILogHelper.i(TAG, "[getSummaryStream] stream=$stream")
                            Transformer.transformSummaryCallbackStream(
                                speechSummaryRequest.sessionId, stream, callback
                            )
                        }
                    })

                    localSummaryClient.setErrorCodeCallback(object :
                        LocalSummaryClient.ProcessErrorCodeCallback {
                        override fun getSummaryErrorCode(errorCode: Int) {
                            AILogHelper.i(TAG, "[getSummaryStream] code=$errorCode")
                            callback.onError(
                                speechSummaryRequest.sessionId,
                                errorCode,
                                null,
                                null
                            )
                        }
                    })
                }
                localSummaryClient
                }

                // The request runs outside the lock. A non-null result is forwarded through
                // onUploading under the key "getSummaryResult"; a null result is only logged.
                val result = client.getSummary(localSummaryRequest)
                result?.let {
                    callback.onUploading(
                        speechSummaryRequest.sessionId,
                        mapOf("getSummaryResult" to result)
                    )
                }
                AILogHelper.i(TAG, "[dealWithSpeechRequest] result=$result")
            } ?: run {
                AILogHelper.e(
                    TAG,
                    "[dealWithSpeechRequest] must set offline callback before."
                )
            }

        }.start()
    }

    private fun getSummaryFinish(speechSummaryRequest: SpeechSummaryRequest) {
        // The flag and a new latch are set on the calling thread before the worker starts, so a
        // getEntityCombination call made straight afterwards already sees the finish as running.
        isSummaryRunning.set(true)
        summaryFinishLatch.set(CountDownLatch(1))
        Thread {
            try {
                val localSummaryRequest =
                    Transformer.transformSummaryRequest(speechSummaryRequest)
                // Signals the end of the call to the local client before the final summary is
                // requested.
                localSummaryClient.callEnd(true)
                val resultString = localSummaryClient.getSummaryFinish(localSummaryRequest)
                AILogHelper.i(TAG, "[getSummaryFinish] result=$resultString")
                val result =
                    Gson().fromJson(resultString, LocalSummaryResponse::class.java)
                // Only a non-zero errorCode produces a callback here. A zero errorCode sends
                // nothing from this method.
                if (result.errorCode != 0) {
                    offlineSummaryCallback?.onError(
                        speechSummaryRequest.sessionId,
                        result.errorCode,
                        result.message,
                        null
                    )
                }
            } finally {
                // Counting down in finally means threads waiting on the latch are released, and
                // the flag is cleared, even if the steps above throw.
                summaryFinishLatch.get().countDown()
                isSummaryRunning.set(false)
            }
        }.start()

    }

    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(network)
        // A network counts as available only if the active network has a Wi-Fi, cellular or
        // Ethernet transport. With no active network, the capabilities are null and the result is
        // false.
        val available = networkCapabilities != null && (networkCapabilities.hasTransport(
            NetworkCapabilities.TRANSPORT_WIFI
        ) || networkCapabilities.hasTransport(
            NetworkCapabilities.TRANSPORT_CELLULAR
        ) || networkCapabilities.hasTransport(
            NetworkCapabilities.TRANSPORT_ETHERNET
        ))
        AILogHelper.i(TAG, "[isNetworkAvailable] available=$available")
        return available
    }

    private fun localGetEntityCombination(
        request: EntityCompositionRequest,
        callback: IEntityCompositionCallback
    ) {
        // Runs on its own thread, and the caller learns the outcome only through the callback.
        Thread {
            try {
                val resultString =
                    localSummaryClient.getEntityCombination(Transformer.transformEntityRequest(request))
                AILogHelper.i(TAG, "[localGetEntityCombination] result=$resultString")
                val result =
                    Gson().fromJson(
                        resultString,
                        LocalEntityResponse::class.java
                    )
                // A non-null entityCombination is converted by a Transformer extension and
                // reported as success. Otherwise the response's code, converted to Int, and its
                // message go to onError.
                if (result.entityCombination != null) {
                    callback.onSuccess(
                        request.sessionId,
                        Transformer.run { result.entityCombination.toEntityCompositionData() },
                        null
                    )
                } else {
                    callback.onError(
                        request.sessionId,
                        result.code.toInt(),
                        result.message,
                        null
                    )
                }
            } catch (e: Exception) {
                // Exceptions, including JSON parsing failures, are only logged here and reach
                // neither callback method.
                AILogHelper.e(TAG, "[localGetEntityCombination] e=${e.message}")
            }
        }.start()
    }

    fun destory() {
        // Accessing the lazy summaryClient here constructs it if it was never used, just so it can
        // be destroyed.
        summaryClient.destroy()
        localSummaryClient.destroy()

    }

    /**
     * 获取实体合成结果
     * @param request 实体合成请求参数
     * @param callback 实体合成结果回调
     * @param isBackForward 是否后前台调用
     */
    fun getEntityCombination(
        request: EntityCompositionRequest,
        callback: IEntityCompositionCallback,
        isBackForward: Boolean = false
    ) {
        if (isBackForward) {
            summaryClient.getEntityCombination(request, callback)
        } else if (getRunningType() == 0) {
            // When a finish is in flight, a helper thread blocks on the current latch and then
            // calls localGetEntityCombination, which starts one more thread.
            if (isSummaryRunning.get()) {
                Thread {
                    summaryFinishLatch.get().await()
                    localGetEntityCombination(request, callback)
                }.start()
            } else {
                localGetEntityCombination(request, callback)
            }
        } else {
            summaryClient.getEntityCombination(request, callback)
        }
    }


    fun getRunningType(): Int {
        // Read fresh from the local client on every call, so the result follows whichever client
        // dealWithSpeechRequest most recently installed. Every router in this class treats 0 as
        // the local path.
        val runningType = localSummaryClient.getRunType()
        AILogHelper.i(TAG, "[getRunningType] runningType=$runningType")
        return runningType
    }


    fun getShareLink(
        request: ShareLinkRequest,
        callback: IShareCallback
    ) {
        // Sharing has no local path and always uses the plugin client.
        summaryClient.summaryShare(request, callback)
    }

    /**
     * @param request 摘要请求参数
     * @param callback 摘要结果回调
     * @param isBackForward 是否后前台调用
     */
    fun getSummary(
        request: BaseSummaryRequest,
        callback: ISummaryCallback,
        isBackForward: Boolean = false
    ) {
        if (isBackForward) {
            summaryClient.getSummary(request, callback)
        } else if (getRunningType() == 0) {
            AILogHelper.i(TAG, "[getSummary] getRunningType == 0")
            // Locally, only speech requests are accepted, and the callback argument is not used:
            // finish errors go to the offline summary callback instead.
            if (request is SpeechSummaryRequest) {
                getSummaryFinish(request)
            } else {
                AILogHelper.e(
                    TAG,
                    "[getSummary] request type not match speech request."
                )
                // 10012 is the error code returned for any non-speech request when the local path
                // is active.
                callback.onError(
                    request.sessionId,
                    10012,
                    "Local summary model only support speech summary.",
                    null
                )
            }
        } else {
            summaryClient.getSummary(request, callback)
        }
    }

    /**
     * 获取摘要前的处理逻辑。
     * @param request 语音摘要请求参数
     */
    fun getSummaryBefore(request: SpeechSummaryRequest) {
        // Does not check the running type. It needs setOfflineSummaryCallback to have been called
        // first, or it only logs an error.
        dealWithSpeechRequest(request)
    }

    /**
     * 获取支持的语言
     * @param request 获取支持语言请求信息
     * @param callback 请求结果回调
     */
    fun getSupportLanguages(
        request: SupportLanguagesRequest,
        callback: ISupportLanguageCallback
    ) {
        // Always answered by the plugin client.
        summaryClient.getSupportLanguages(request, callback)
    }

    /**
     * 对uri授予读权限
     * @param images uri列表
     */
    fun grantUriPermission(images: Map<String, Uri>) {
        // Each Uri is granted read access for the package com.oplus.aiunit; the map keys are used
        // only in the log line.
        for ((key, value) in images) {
            AILogHelper.i(TAG, "grantUriPermission: name = $key, uri = $value")
            context.grantUriPermission("com.oplus.aiunit", value,
                Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * 判断端侧是否支持
     * @return 是否支持， true支持，false不支持
     */
    fun isDeviceSupport(): Boolean {
        return summaryClient.isDeviceSupport()
    }

    /**
     * 判断是否使用端侧摘要算法
     * @return 是否使用端侧摘要算法，返回true为使用端侧算法，返回false为走云端算法
     *
     * 用户偏好为1时返回true；用户偏好为0且无可用网络时返回true；其余情况返回false。
     */
    fun isOfflineModel(): Boolean {
        var isOfflineModel = false
        val userPreference = AISettings.getLLMUserPreference(context, "aigc_call_summary")
        AILogHelper.i(TAG, "[isOfflineModel] userPreference=$userPreference")

        // Because of short-circuiting, the network is queried only when the preference is 0.
        if ((userPreference == 0 && !isNetworkAvailable(context)) || userPreference ==
            1) {
            isOfflineModel = true
        }
        return isOfflineModel
    }

    /**
     * 判断插件是否可使用，
     * 本方法为同步处理接口。
     * @return 是否可用，true可用，false不可用。
     */
    fun isPluginAvailable(): Boolean {
        //AISettings.isDetectAvailable() 该方法，插件已经安装，但未必支持插件能力
        if (!AISettings.isDetectAvailable(context, RequestParamConstant.DETECTOR_NAME_KEY, null)) {
            AILogHelper.e(TAG, "SummaryPlugin is not DetectAvailable")
            return false
        }
        return true
    }

    /**
     * 判断插件是否支持，
     * 本方法为同步处理接口。
     * @return 是否支持，true支持，false不支持
     */
    fun isPluginSupport(): Boolean {
        //AISettings.isDetectSupported() 该方法，插件已经安装，且支持插件能力
        if (!AISettings.isDetectSupported(context, RequestParamConstant.DETECTOR_NAME_KEY, null)) {
            AILogHelper.e(TAG, "SummaryPlugin is not DetectAvailable")
            return false
        }
        return true
    }


    /**
     * 解析文件
     * @param request BaseParseRequest 解析文件请求参数
     * @param callback IParseFileCallback 解析文件结果回调
     * @param isBackForward 是否后前台调用
     */
    fun parseFile(
        request: BaseParseRequest,
        callback: IParseFileCallback,
        isBackForward: Boolean = false
    ) {
        // On the local path, file parsing is always rejected with 10012, because the local model
        // handles speech summaries only.
        if (isBackForward) {
            summaryClient.parseFile(request, callback)
        } else if (getRunningType() == 0) {
            AILogHelper.e(
                TAG,
                "[parseFile] request type not match speech request."
            )
            callback.onError(
                request.sessionId,
                10012,
                "Local summary model only support speech summary.",
                null
            )
        } else {
            summaryClient.parseFile(request, callback)
        }
    }

    /**
     * 释放资源
     * @param bizTag 业务标识
     */
    fun release(bizTag: String) {
        // Only the plugin client is released; the local client is left as it is.
        summaryClient.release(bizTag)
    }

    /**
     * 撤销对uri授予的读权限
     * @param images uri列表
     */
    fun revokeUriPermission(images: Map<String, Uri>) {
        for ((key, value) in images) {
            AILogHelper.i(TAG, "revokeUriPermission: name = $key, uri = $value")
            // Mirrors grantUriPermission, revoking the same read flag from the same package for
            // each Uri.
            context.revokeUriPermission("com.oplus.aiunit", value,
                Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * 注册摘要结果回调。
     * 该回调用于离线摘要服务调用过程中的外部回调。
     * @param callback 摘要结果回调
     */
    fun setOfflineSummaryCallback(callback: ISummaryCallback) {
        // Stores the callback for dealWithSpeechRequest and getSummaryFinish, and wires it into
        // the current local client with an empty session id. A later client rebuild in
        // dealWithSpeechRequest replaces these registrations with ones tagged with a session id.
        offlineSummaryCallback = callback
        localSummaryClient.setCallSummaryCallback(object : LocalSummaryClient.CallSummaryCallback {
            override fun getSummaryStream(stream: String) {
                AILogHelper.i(TAG, "[getSummaryStream] stream=$stream")
                Transformer.transformSummaryCallbackStream(
                    "", stream, callback
                )
            }
        })

        localSummaryClient.setErrorCodeCallback(object :
            LocalSummaryClient.ProcessErrorCodeCallback {
            override fun getSummaryErrorCode(errorCode: Int) {
                AILogHelper.i(TAG, "[getSummaryStream] code=$errorCode")
                callback.onError(
                    "",
                    errorCode,
                    null,
                    null
                )
            }
        })
    }

    /**
     * @param sessionId 请求id
     * @param isBackForward 是否后前台调用
     */
    fun stopTask(sessionId: String, isBackForward: Boolean = false) {
        if (isBackForward) {
            summaryClient.stopTask(sessionId)
            return
        } else if (getRunningType() == 0) {
            // The local stop runs on a new thread, so this method returns before stopSummary has
            // finished.
            Thread {
                AILogHelper.i(TAG, "[getSummary] run local summary client.")
                localSummaryClient.stopSummary(sessionId)
            }.start()
            return
        }
        summaryClient.stopTask(sessionId)
    }

    /**
     * 跟踪摘要的原始位置
     * @param request  摘要请求参数
     * @param callback 摘要结果回调
     */
    fun traceOriginLocation(
        request: BaseSummaryRequest,
        callback: ITraceCallback
    ) {
        // Tracing always goes through the plugin client, whatever the running type is.
        summaryClient.traceOriginLocation(request, callback)
    }

}
