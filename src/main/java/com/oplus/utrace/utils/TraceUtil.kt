/*
 * Utility singleton for the tracing SDK that builds trace and span IDs, converts bytes to and from
 * Base64 and Parcels, and lazily creates shared background workers. The span ID is computed once
 * per process from the pid and the identity hash of the class loader. Trace IDs join a fixed
 * prefix, the current time, a rolling counter and the pid, and isTraceId checks only that prefix.
 * commonThreadHandler relies on commonLooper, which falls back to the main looper if its thread
 * cannot start.
 */
package com.oplus.utrace.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.util.Base64
import com.oplus.utrace.sdk.UTraceApp
import com.oplus.utrace.sdk.internal.SdkConfig
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object TraceUtil {

    /**
     * Starts at a random value below Short.MAX_VALUE; genTraceId uses only its low 12 bits.
     */
    private val entryCounter = AtomicInteger((Math.random() * Short.MAX_VALUE).toInt())

    internal val myPid: Int by lazy { Process.myPid() }

    private val defaultSpanId: String by lazy { generateSpanId() }

    val commonExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "UTrace.Sdk.CommonThread")
        }
    }
    val commonLooper: Looper by lazy {
        startNewLooper("UTrace.Sdk.CommonLooper")
    }
    val commonThreadHandler: Handler by lazy {
        // Reading this handler first starts the common looper thread.
        commonLooper.let(::Handler)
    }

    /**
     * 每个进程每次执行运行时仅生成一个SpanId
     * 格式"p_<pid>_<HexHash>"
     */
    @JvmStatic
    fun genSpanId(): String {
        return defaultSpanId
    }

    /**
     * @param spanId 为null时使用默认的"p_<pid>_<HexHash>"
     * @return "s_$spanId"
     */
    @JvmStatic
    fun genSpanId(spanId: String?): String {
        return if (spanId == null) defaultSpanId else "s_$spanId"
    }

    @JvmStatic
    fun decodeToBytes(s: String): ByteArray = runCatching {
        Base64.decode(s, Base64.DEFAULT)
    }.getOrElse {
        byteArrayOf()
    }

    @JvmStatic
    fun encodeToString(bytes: ByteArray): String {
        // DEFAULT flags add padding and line breaks to the output.
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    /**
     * 生成一个tranceId
     * Sdk分配的trace一定以7f00 0001开头
     */
    @JvmStatic
    fun genTraceId(): String {
        // The counter part is masked to 0..4095 and then shifted to 1000..5095, for example 4097
        // gives 1001, and a pid of 123 becomes "00123"; the parts have no separators between them.
        return String.format(
            Locale.ENGLISH,
            "7f000001%d%d%05d",
            System.currentTimeMillis(),
            (entryCounter.getAndIncrement() and 0xFFF) + 1000,
            myPid
        )
    }

    @JvmStatic
    internal fun generateLogPrefix(that: Any? = null): String {
        val moduleId = UTraceApp.moduleName
        val processName = UTraceApp.context.getProcessName()
        return "[$moduleId|$processName]"
    }

    @JvmStatic
    private fun generateSpanId(): String {
        val clazz = TraceUtil::class.java
        // A null loader (bootstrap) falls back to the class object, so the hash always has a
        // target.
        val loader = clazz.classLoader ?: clazz
        val identityHashCode = System.identityHashCode(loader)
        return "p_${myPid}_${Integer.toHexString(identityHashCode)}"
    }

    @JvmStatic
    internal fun hexHashCode(obj: Any? = TraceUtil::class.java.classLoader): String {
        return System.identityHashCode(obj).let(Integer::toHexString)
    }

    @JvmStatic
    fun isTraceId(traceId: String): Boolean {
        return traceId.startsWith("7f000001")
    }

    @JvmStatic
    fun marshall(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        // Flag 0 writes with no special write flags.
        parcelable.writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }

    @JvmStatic
    private fun startNewLooper(name: String, defVal: Looper = Looper.getMainLooper()): Looper =
        runCatching {
            val handlerThread = HandlerThread(name)
            handlerThread.start()
            handlerThread.looper
        }.onFailure {
            Logs.e("UTrace.Sdk.Utils", "startNewLooper($name): $it")
        }.getOrDefault(defVal)

    @JvmStatic
    internal fun switchOn(): Boolean {
        // The if-expression is the last operand of the &&: the SDK config decides when the core is
        // available, otherwise the user switch check does.
        return UTraceApp.mEnabled && UTraceApp.context != null && if (SdkConfig.coreAvailable) {
            SdkConfig.isEnabled
        } else ExceptionProtectUtil.checkUserSwitch()
    }

    @JvmStatic
    fun <T> unmarshall(creator: Parcelable.Creator<T>, bytes: ByteArray): T {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the position at the end, so it must be reset before the creator reads.
        parcel.setDataPosition(0)
        val result = creator.createFromParcel(parcel)
        parcel.recycle()
        return result
    }
}
