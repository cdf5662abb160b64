/*
 * Bridges summary SDK requests to an AIConnector. process wraps the callback in an error listener
 * and runs processEvent, on a new IO coroutine when called from the main thread or directly
 * otherwise. processEvent gives the request to runAction, whose run hands it to the subclass's
 * handleInput with a messenger. Each non-null frame sent to that messenger goes to handleResult,
 * while run failures and null frames reach onError through the listener. Subclasses use
 * handleOSlotResult to turn a numeric status string into an error callback and a tracking event.
 */
package com.oplus.unified.summary.sdk.common

import android.content.Context
import android.os.Looper
import com.oplus.aiunit.core.AIConnector
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.callback.IAIMessenger
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.unified.summary.sdk.callback.Callback
import com.oplus.unified.summary.sdk.dcsTrackingPoint.DcsTrackingPoint
import com.oplus.unified.summary.sdk.model.CommonObject
import com.oplus.unified.summary.sdk.utils.AILogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseClient<IP : BaseInputSlot, OP : BaseOutputSlot, D : BaseDetector<IP, OP>>(
    context: Context, detector: BaseDetector<IP, OP>, logTag: String
) : AIConnector<IP, OP>(context, detector, logTag), ITransmit {

    companion object {
        private const val TAG = "BaseClient"
    }

    protected fun <T> process(
        request: T,
        callback: Callback?,
        methods: String
    ) {
        // This id only feeds the log lines below, because the listener reads the id from the
        // request again. So a CommonObject with a null id logs "sessionId == null" but reports an
        // empty id to onError.
        val sessionId = when (request) {
            is CommonObject -> {
                request.sessionId ?: "sessionId == null"
            }

            is BaseSummaryRequest -> {
                request.sessionId
            }

            is BaseParseRequest -> {
                request.sessionId
            }

            is BaseProcessRequest -> {
                request.sessionId
            }

            else -> {
                "unknown sessionId"
            }
        }
        // With no callback, no listener is built, so connector failures and null frames are only
        // logged. The listener passes the ErrorCode's int value and an empty id for unmatched
        // request types.
        val listener: RunActionErrorListener? = if (callback != null) {
            object : RunActionErrorListener {
                override fun onError(code: ErrorCode, msg: String) {
                    when (request) {
                        is CommonObject -> {
                            callback.onError(request.sessionId ?: "", code.value(), msg, null)
                        }

                        is BaseSummaryRequest -> {
                            callback.onError(request.sessionId, code.value(), msg, null)
                        }

                        is BaseParseRequest -> {
                            callback.onError(request.sessionId, code.value(), msg, null)
                        }

                        is BaseProcessRequest -> {
                            callback.onError(request.sessionId, code.value(), msg, null)
                        }

                        else -> {
                            callback.onError("", code.value(), msg, null)
                        }
                    }
                }
            }
        } else {
            null
        }

        // 在主线程调用时切换到IO线程执行
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            CoroutineScope(Dispatchers.IO).launch {
                AILogHelper.i(TAG, "[IO.launch] sessionId= $sessionId")
                processEvent(request, callback, methods, listener);
            }
            AILogHelper.i(TAG, "process()....0")
        } else {
            processEvent(request, callback, methods, listener)
            AILogHelper.i(TAG, "process()....1, sessionId= $sessionId")
        }
    }

    // 错误监听器接口（用于子线程错误通知）
    interface RunActionErrorListener {
        fun onError(code: ErrorCode, msg: String)
    }

    private fun <T> processEvent(
        request: T,
        callback: Callback?,
        methods: String,
        listener: RunActionErrorListener? = null
    ) {
        AILogHelper.i(TAG, "[processEvent] enter")
        runAction(object : AIConnector.Action<String?> {
            // Returning null changes nothing because processEvent ignores runAction's result; the
            // only effects are the log and the listener.
            override fun failure(code: ErrorCode, msg: String): String? {
                // 失败时通过listener通知错误（若有）
                AILogHelper.e(TAG, "processEvent failure, errorCode = $code, msg = $msg")
                listener?.onError(code, msg) // 错误回调
                return null
            }

            override fun run(): String? {
                return handleInput(request, callback, methods, object : IAIMessenger.Stub() {
                    override fun send(framePackage: FramePackage?): Int {
                        if (framePackage != null) {
                            handleResult(framePackage, callback, methods)
                        } else {
                            AILogHelper.e(TAG, "handleResult IAIMessenger framePackage null")
                            // 空包通知错误（子线程）
                            listener?.onError(ErrorCode.kErrorProcessFail, "handleResult framePackage is null")
                        }
                        // kErrorNone is returned even for a null frame, so the sender always sees
                        // success and the failure surfaces only through the listener.
                        return ErrorCode.kErrorNone.value()
                    }
                })
            }
        })
    }

    /**
     * Subclasses turn the request into connector input here; the returned string becomes run's
     * result, which processEvent drops.
     */
    abstract override fun <T> handleInput(
        request: T?, callback: Callback?, method: String?, messenger: IAIMessenger?
    ): String?

    abstract override fun handleResult(
        framePackage: FramePackage?, callback: Callback?, kitId: String?
    )

    protected fun <T> handleOSlotResult(
        request: T, resultString: String, callback: Callback?, method: String
    ) {
        AILogHelper.i(TAG, "method: $method, handleOSlotResult resultString: $resultString")
        try {
            // For example, "" becomes -2 and is reported, and "0" is silent. "7" reports code 7,
            // and "abc" throws NumberFormatException, which the catch logs without calling the
            // callback.
            val code = if (resultString.isEmpty()) {
                -2
            } else {
                resultString.toInt()
            }
            // Only BaseSummaryRequest, CommonObject (null gives "") and BaseParseRequest yield an
            // id; every other type, BaseProcessRequest included, gets an empty string.
            val sessionId = when (request) {
                is BaseSummaryRequest -> {
                    request.sessionId
                }

                is CommonObject -> {
                    request.sessionId ?: ""
                }

                is BaseParseRequest -> {
                    request.sessionId
                }

                else -> {
                    ""
                }
            }
            AILogHelper.i(TAG, "method: $method, handleOSlotResult sessionId: $sessionId, code: $code")
            // Both onError and the tracking event need a non-null callback, so with no callback a
            // non-zero code is only logged.
            if (callback != null && code != 0) {
                callback.onError(
                    sessionId, code, "AIUnit或者Plugin相关错误", null
                )
                val map = HashMap<String, String>()
                map["request_id"] = sessionId
                map["tracking_type"] = "1"
                map["error_code"] = "$code"
                map["region"] = ""
                map["method"] = method
                DcsTrackingPoint.getInstance().trackEvent(
                    "146200",
                    "summary",
                    "other_error",
                    map
                )
            }
        } catch (e: java.lang.Exception) {
            // Exceptions thrown by the callback or by the tracking call also land here and are
            // swallowed after logging.
            AILogHelper.e(TAG, "method: $method, handleOSlotResult catch: $e")
            AILogHelper.e(TAG, e.stackTraceToString())
        }
    }

}
