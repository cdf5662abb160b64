package com.oplus.aiunit.core

import android.content.Context
import com.oplus.aiunit.core.base.FrameDetector
import com.oplus.aiunit.core.base.FrameInputSlot
import com.oplus.aiunit.core.base.FrameOutputSlot
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.core.utils.AILog

/**
 * Stand-in for the AI Unit platform's client base (com.oplus.aiunit.core.AIConnector): owns one
 * detector and runs actions against the platform, turning refusals and exceptions into
 * Action.failure.
 */
open class AIConnector<I : FrameInputSlot?, O : FrameOutputSlot?>(
    val context: Context,
    detector: FrameDetector<I, O>,
    val tag: String
) {
    /** One unit of work against the platform. */
    interface Action<T> {
        fun run(): T

        fun failure(code: ErrorCode, msg: String): T? {
            AILog.e("AIConnector", "action failure: $code, $msg")
            return null
        }
    }

    @get:JvmName("detectorOf")
    protected val detector: FrameDetector<I, O> = detector

    @Volatile
    private var destroyed = false

    fun getDetector(): FrameDetector<I, O> = detector

    /** Where the detector runs now: 0 on-device, 1 cloud. */
    val runningType: Int
        get() = detector.unstableRunningType

    /** Connects the detector; returns an ErrorCode value. */
    fun start(): Int {
        if (!AIUnit.isDetectSupported(context, detector.detectName)) {
            AILog.w(tag, "start: ${detector.detectName} not supported")
            return ErrorCode.kErrorInvalidParam.value()
        }
        destroyed = false
        return ErrorCode.kErrorNone.value()
    }

    /** Drops what the platform keeps for this detector between requests; the stand-in keeps none. */
    fun removeUnitCache() {
        AILog.d(tag, "removeUnitCache: ${detector.detectName}")
    }

    fun destroy() {
        destroyed = true
    }

    /**
     * Runs the action; a destroyed connector, an unsupported detector or an exception from run
     * goes to action.failure instead.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> runAction(action: Action<T>): T {
        if (destroyed) {
            return action.failure(ErrorCode.kErrorProcessFail, "connector destroyed") as T
        }
        if (!AIUnit.isDetectSupported(context, detector.detectName)) {
            return action.failure(ErrorCode.kErrorInvalidParam, "detect not supported: ${detector.detectName}") as T
        }
        return try {
            action.run()
        } catch (e: RuntimeException) {
            AILog.e(tag, "runAction error", e)
            action.failure(ErrorCode.kErrorProcessFail, e.toString()) as T
        }
    }
}
