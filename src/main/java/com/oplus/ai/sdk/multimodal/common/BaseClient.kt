/*
 * Routes requests through the AI connector and turns connector failures and numeric output-slot
 * codes into callback errors. process builds an error listener that matches the request type, then
 * processEvent runs handleInput inside runAction with a messenger that passes each frame package
 * to handleResult. Subclasses supply handleInput and handleResult, and the same callback and
 * method name travel unchanged from process to both.
 */
package com.oplus.ai.sdk.multimodal.common

import android.content.Context
import android.os.Looper
import com.oplus.ai.sdk.multimodal.callback.Callback
import com.oplus.ai.sdk.multimodal.callback.KitInitCallback
import com.oplus.ai.sdk.multimodal.model.KitInitParam
import com.oplus.ai.sdk.multimodal.request.BaseRequest
import com.oplus.ai.sdk.multimodal.utils.AILogHelper
import com.oplus.aiunit.core.AIConnector
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.callback.IAIMessenger
import com.oplus.aiunit.core.protocol.common.ErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public abstract class BaseClient<IP : BaseInputSlot, OP : BaseOutputSlot, D : BaseDetector<IP, OP>>(
    context: Context,
    detector: BaseDetector<IP, OP>,
    logTag: String
) : AIConnector<IP, OP>(context, detector, logTag), ITransmit {

    /**
     * The action result is whatever handleInput returns, and runAction failures reach only the
     * listener, which is null when no callback was given.
     */
    private fun <T, C> processEvent(
        request: T,
        callback: C,
        methods: String,
        listener: RunActionErrorListener? = null
    ) {
        this.runAction(object : AIConnector.Action<String?> {
            override fun run(): String? {
                return handleInput(request, callback, methods, object : IAIMessenger.Stub() {
                    // A non-null package goes to handleResult; a null one is logged and reported
                    // as kErrorProcessFail. Either way the return value is kErrorNone.
                    override fun send(framePackage: FramePackage?): Int {
                        if (framePackage != null) {
                            handleResult(framePackage, callback, methods)
                        } else {
                            AILogHelper.e(tag, "handleResult IAIMessenger framePackage null")
                            listener?.onError(ErrorCode.kErrorProcessFail, "handleResult framePackage is null")
                        }
                        return ErrorCode.kErrorNone.value()
                    }
                })
            }

            // Logs the failure, forwards it to the listener, and returns null as the action
            // result.
            override fun failure(code: ErrorCode, msg: String): String? {
                AILogHelper.e(tag, "processEvent failure, errorCode = $code, msg = $msg")
                listener?.onError(code, msg)
                return null
            }
        })
    }

    abstract override fun <T, C> handleInput(
        request: T,
        callback: C,
        method: String,
        messenger: IAIMessenger?
    ): String?

    protected fun <T, C> handleOSlotResult(request: T, resultString: String, callback: C, method: String) {
        AILogHelper.i(tag, "method: $method, handleOSlotResult resultString: $resultString")
        callback?.let {
            // A non-numeric string makes toInt throw, and the catch below only logs it, so the
            // callback is not told.
            try {
                // an empty result string is reported as error code -2
                val result = if (resultString.isEmpty()) -2 else resultString.toInt()
                // Zero means success and calls nothing; for example, "5" gives onError with code
                // 5.
                if (result != 0) {
                    // KitInitCallback gets no request id; any other Callback gets the id of a
                    // BaseRequest or an empty string, and any other callback type is skipped.
                    if (callback is KitInitCallback) {
                        callback.onError(result, "AIUnit或者Plugin相关错误")
                    } else if (callback is Callback) {

                        val requestId = if (request is BaseRequest) {
                            request.requestId
                        } else {
                            ""
                        }

                        callback.onError(requestId,result, "AIUnit或者Plugin相关错误")
                    }
                }
            } catch (e: Exception) {
                AILogHelper.e(tag, "method: $method, handleOSlotResult catch: $e")
                AILogHelper.e(tag, e.stackTraceToString())
            }
        }
    }

    abstract override fun <C> handleResult(framePackage: FramePackage?, callback: C, originMethods: String)

    protected fun <T, C> process(request: T, callback: C, methods: String) {
        // With a null callback no listener exists, so connector failures are only logged.
        val listener: RunActionErrorListener? = callback?.let { c ->
            object : RunActionErrorListener {
                override fun onError(code: ErrorCode, msg: String) {

                    // A KitInitParam request expects a KitInitCallback, and any other request
                    // expects a Callback; a callback of the wrong type makes the cast throw.
                    when{
                        request is KitInitParam ->{
                            AILogHelper.e(tag,"process onError when KitInitParam is not empty")
                            (c as KitInitCallback).onError(code.value(),msg)
                        }
                        request is BaseRequest ->{
                            AILogHelper.e(tag,"process onError when requestId is not empty")
                            (c as Callback).onError(requestId = request.requestId, errorCode = code.value(), msg)
                        }
                        else ->{
                            AILogHelper.e(tag,"process onError when requestId is empty")
                            (c as Callback).onError(requestId = "", errorCode = code.value(), msg)
                        }
                    }


                }
            }
        }



        // On the main thread the work is posted through a Dispatchers.Main coroutine, so process
        // returns before processEvent runs; on other threads it runs synchronously on the caller's
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            AILogHelper.i(tag, "process()....0 begin")
            CoroutineScope(Dispatchers.Main).launch {
                processEvent(request, callback, methods, listener)
            }
            AILogHelper.i(tag, "process()....0 end")
        } else {
            AILogHelper.i(tag, "process()....1 begin")
            processEvent(request, callback, methods, listener)
            AILogHelper.i(tag, "process()....1 end")
        }
    }


    /**
     * Receives both runAction failures and the null-package case from processEvent.
     */
    public interface RunActionErrorListener {
        public fun onError(code: ErrorCode, msg: String)
    }

}
