/*
 * Buffers the app's trace records and sends them to the trace service of the first core package
 * that resolves, binding on demand and unbinding after ten seconds without activity. addTrace
 * hands each record to the single-thread mExecutor. There addTraceInThread drops throttled
 * records, queues the rest in mPendingRecords and binds when no proxy exists. It then either
 * schedules a delayed batch flush or flushes at once through tryProxyAddTrace2. mHandler on the
 * common looper only times the unbind and the batch flush and passes both back to mExecutor, as
 * the connection callbacks do, so in this file the queue is touched only on that thread. Repeated
 * bind failures start a backoff window, saved in preferences, during which records are discarded.
 */
package com.oplus.utrace.sdk.internal

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.LruCache
import com.oplus.utrace.lib.IUTraceInterface
import com.oplus.utrace.lib.NodeID
import com.oplus.utrace.lib.PackageNames
import com.oplus.utrace.lib.UTraceRecordV2
import com.oplus.utrace.sdk.UTraceApp
import com.oplus.utrace.sdk.UTraceContextV2
import com.oplus.utrace.utils.Interval
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.SharedPreferencesUtil
import com.oplus.utrace.utils.TraceUtil
import com.oplus.utrace.utils.getProcessName
import com.oplus.utrace.utils.submitSafe
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private const val AGENT_SERVICENAME = "com.oplus.utrace.core.UTraceService"

internal object UTraceManager {

    private const val TAG = "UTrace.Sdk.Manager"

    /**
     * Non-null only between onServiceConnected and the next unBindService.
     */
    @Volatile private var mAgentProxy: IUTraceInterface? = null
    /**
     * True from the bind request until the connection arrives or unBindService runs; while it is
     * set, new records only wait in the queue.
     */
    @Volatile private var mIsBinding = false

    /**
     * Capped at maxPendingRecordsL1 by dropping the oldest record, and cleared after each flush
     * attempt except while a rebind is pending.
     */
    internal val mPendingRecords = LinkedList<UTraceRecordV2>()

    /**
     * Names given at START live in L1; any later status moves them to the 32-entry LRU L2, so
     * records that follow can still find the name. mSpanNamesLock guards both maps together.
     */
    private val mSpanNamesL1 = ConcurrentHashMap<NodeID, String>()
    private val mSpanNamesL2 = LruCache<NodeID, String>(32)
    private val mSpanNamesLock = Any()

    private val overflow = Overflow()

    private const val MSG_UNBIND = 1
    private const val MSG_ADDTRACE_LIST = 2
    private const val DELAY_UNBIND = 10000L

    /**
     * A single thread orders record building, queueing, flushing and bind state; uninit shuts it
     * down, and isShutdown is read from it.
     */
    internal val mExecutor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, TAG) }

    /**
     * Created lazily on first use; after shutdown all messages are ignored.
     */
    private val mHandler by lazy {
        object : Handler(TraceUtil.commonLooper) {

            override fun handleMessage(msg: Message) {
                if (isShutdown()) {
                    Logs.i(TAG, "handleMessage() isShutdown=true ignore msg=$msg")
                    return
                }
                when (msg.what) {
                    MSG_UNBIND -> {
                        Logs.d(TAG, "handleMessage: 触发了MSG_UNBIND消息")
                        mExecutor.submitSafe {
                            unBindService()
                        }
                    }
                    MSG_ADDTRACE_LIST -> {
                        mExecutor.submitSafe {
                            val ret = tryProxyAddTrace2()
                            Logs.d(TAG, "MSG_ADDTRACE_LIST tryProxyAddTrace2 returns $ret, clear mPendingRecords=${mPendingRecords.map { it.current }}")
                            // The batch is cleared unless a bind is in progress, in which case
                            // onServiceConnected flushes it; otherwise a failed flush is not retried.
                            if (ret != AddTraceResult.NEED_REBIND || !mIsBinding) {
                                mPendingRecords.clear()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels both timers, queues a final unbind and then shuts the executor down; shutdown still
     * runs the tasks already submitted, including that unbind.
     */
    internal fun uninit() {
        Logs.i(TAG, "uninit()")
        mHandler.removeMessages(MSG_UNBIND)
        mHandler.removeMessages(MSG_ADDTRACE_LIST)
        mExecutor.submitSafe {
            unBindService()
        }
        mExecutor.shutdown()
    }

    /**
     * Only the log line runs on the caller's thread; the record, and with it genSpanName's cache
     * update, is built on mExecutor in submission order, and any exception there is logged and
     * dropped.
     */
    fun addTrace(myCtx: UTraceContextV2,
                 startTime: Long,
                 endTime: Long,
                 status: UTraceRecordV2.Status,
                 recordType: UTraceRecordV2.RecordType,
                 statusCode: Int = 0,
                 info: String = "",
                 hasError: Int = UTraceRecordV2.StatusError.NO_ERROR.value,
                 spanName: String? = null,
                 tags: Map<String, String> = emptyMap()) {

        Logs.d(TAG, "addTrace() myCtx=$myCtx status=$status hasError=$hasError recordType=$recordType info=$info" +
            " statusCode=$statusCode startTime=$startTime endTime=$endTime spanName=$spanName")
        mExecutor.submitSafe {
            try {
                addTraceInThread(
                    UTraceRecordV2(
                        myCtx.traceID,
                        myCtx.current,
                        myCtx.parent,
                        genSpanName(myCtx, status, spanName),
                        startTime,
                        endTime,
                        status.value,
                        info,
                        hasError,
                        statusCode,
                        recordType.value,
                        myCtx.spanType,
                        tags
                    )
                )
            } catch (e: Throwable) {
                Logs.e(TAG, "addTrace error: ${e.message}", e)
            }
        }
    }

    private fun addTraceInThread(v: UTraceRecordV2) {
        // In debug mode every record is logged at debug level; otherwise an info line is written
        // only when logInterval1.check() allows it.
        val needLog = if (Logs.debuggable) {
            Logs.d(TAG, "addTraceInThread() proxy=$mAgentProxy isBinding=$mIsBinding record=$v")
            false
        } else {
            logInterval1.check()
        }
        if (needLog) {
            Logs.i(TAG, "addTraceInThread() proxy=$mAgentProxy isBinding=$mIsBinding" +
                " bindInfo=$bindInfo record=$v mPendingRecords.size=${mPendingRecords.size} mAgentLevel=$mAgentLevel")
        }

        if (overflow.checkIfOverflow(v)) {
            return
        }

        val traceCacheMetrics = SdkConfig.traceCacheMetrics
        // Adding first and then trimming keeps the newest records; with a cap of 100, the 101st
        // record evicts the oldest.
        mPendingRecords.add(v)
        if (mPendingRecords.size > traceCacheMetrics.maxPendingRecordsL1) {
            mPendingRecords.removeFirst()
        }

        // Without a proxy, records wait for onServiceConnected to flush them, unless the backoff
        // window is active or the bind cannot start, in which case the queue is dropped.
        if (mAgentProxy == null) {
            if (mIsBinding) {
                return
            }

            if (insideExcpTimeWindow()) {
                if (Logs.debuggable) {
                    Logs.d(TAG, "addTraceInThread() insideExpTimeWindow returns true. proc=${getProcessName(UTraceApp.context)}")
                    Logs.d(TAG, "addTraceInThread() clear mPendingRecords=${mPendingRecords.map { it.current }}")
                } else if (needLog) {
                    Logs.i(TAG, "addTraceInThread() insideExpTimeWindow=true. proc=${getProcessName(UTraceApp.context)}")
                }

                mPendingRecords.clear()
                return
            }

            if (!bindService()) {
                if (Logs.debuggable) {
                    Logs.d(TAG, "addTraceInThread() clear mPendingRecords=${mPendingRecords.map { it.current }}")
                }
                mPendingRecords.clear()
            }

            return
        }

        // Any record pushes the idle unbind back by DELAY_UNBIND.
        resetUnbindMessage()

        Logs.d(TAG, "addTraceInThread() mPendingRecords.size=${mPendingRecords.size} mAgentLevel=${mAgentLevel}")
        // Small queues are batched: the first record arms one delayed MSG_ADDTRACE_LIST, and later
        // records ride on it. A queue that reaches maxPendingRecordsL2, or an agent below the list
        // level, is flushed at once, and the armed message is cancelled.
        if (mPendingRecords.size < traceCacheMetrics.maxPendingRecordsL2 && mAgentLevel >= AGENT_LEVEL_LIST) {
            if (mPendingRecords.size == 1) {
                if (isShutdown()) {
                    Logs.i(TAG, "addTraceInThread() isShutdown=true #1")
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_ADDTRACE_LIST, traceCacheMetrics.delayAddTraceList)
                }
            }
        } else {
            Logs.d(TAG, "addTraceInThread() tryProxyAddTrace2 invoke")
            val ret = tryProxyAddTrace2()
            Logs.d(TAG, "addTraceInThread tryProxyAddTrace2 returns $ret")
            mHandler.removeMessages(MSG_ADDTRACE_LIST)

            // After NEED_REBIND the queue is kept so the new connection can resend it, unless the
            // bind cannot start; any other result clears it whether or not delivery succeeded.
            if (ret == AddTraceResult.NEED_REBIND) {
                unBindService()
                if (!bindService()) {
                    if (Logs.debuggable) {
                        Logs.d(TAG, "addTraceInThread() clear mPendingRecords=${mPendingRecords.map { it.current }}")
                    }
                    mPendingRecords.clear()
                }
            } else {
                if (Logs.debuggable) {
                    Logs.d(TAG, "addTraceInThread() clear mPendingRecords=${mPendingRecords.map { it.current }}")
                }
                mPendingRecords.clear()
            }
        }
    }

    /**
     * A true result tells the caller to keep the queue. A failure returns true until
     * setExcpTimestamp reports the third failure in a row; then it returns false and the backoff
     * window starts.
     */
    private fun bindService(): Boolean {
        if (isShutdown()) {
            Logs.i(TAG, "bindService() isShutdown=true")
            return false
        }
        var res = false
        // Picks the first package in PackageNames.CORE_APPS whose service resolves through the
        // package manager.
        val bindIntent = PackageNames.CORE_APPS
            .map { Intent().setComponent(ComponentName(it, AGENT_SERVICENAME)) }
            .run {
                forEach {
                    Logs.d(TAG, "当前尝试解析的intent为 $it")
                    if (resolveServiceIntent(it)) {
                        return@run it
                    }
                }
                null
            }
        bindInfo = "binding:$bindIntent"
        if (bindIntent == null) {
            Logs.i(TAG, "当前没有与之匹配的intent，开始记录当前时间戳")
            res = !setExcpTimestamp()
            return res
        }

        Logs.i(TAG, "当前满足条件的intent为 $bindIntent (version=1.4.25-69f924a-20241112-112351) context=${UTraceApp.context}")

        // mIsBinding is set and the unbind timer is armed before binding, so a bind that never
        // connects is torn down after DELAY_UNBIND.
        try {
            UTraceApp.context?.apply {
                mIsBinding = true
                resetUnbindMessage()
                bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE)
            }
            res = true
        } catch (e: Throwable) {
            mIsBinding = false
            mHandler.removeMessages(MSG_UNBIND)
            Logs.e(TAG, "bindService() exception=${e.message}", e)
            res = !setExcpTimestamp()
            bindInfo = "failure:$res|$e"
        }

        return res
    }

    /**
     * An explicit name wins; otherwise the cached one is used, looked up in L1 and then L2, and
     * the result is "pkg(name)", or just pkg when no name is found. Example: START with "login"
     * gives "com.x(login)" and stores login in L1. A later END without a name still gives
     * "com.x(login)" and moves login to L2, where a following record finds it.
     */
    private fun genSpanName(myCtx: UTraceContextV2, status: UTraceRecordV2.Status, spanName: String?): String {
        val spanID = myCtx.current

        var finalName = if (spanName.isNullOrBlank()) {
            // #1, 未输入则取全局缓存值
            synchronized(mSpanNamesLock) {
                mSpanNamesL1[spanID] ?: mSpanNamesL2[spanID]
            }
        } else {
            // #2, 不为空则使用输入
            spanName
        }

        finalName = "${UTraceApp.pkgName}${if (finalName.isNullOrBlank()) "" else "($finalName)"}"

        synchronized(mSpanNamesLock) {
            if (status == UTraceRecordV2.Status.START) {
                if (!spanName.isNullOrBlank()) {
                    // 记录输入的spanName
                    mSpanNamesL1[spanID] = spanName
                }
            } else {
                // 维护L1/L2的逻辑正确性
                val n1 = mSpanNamesL1.remove(spanID)
                if (n1 != null) {
                    // 转移到L2
                    mSpanNamesL2.put(spanID, n1)
                }
            }
        }

        // #3, 返回 pkgName(spanName) 形式的名称
        return finalName
    }

    private const val KEY_EXP_TS = "exception_timestamp"
    /**
     * -1 means not yet read from preferences, 0 or less means no active failure, and a positive
     * value is the wall-clock time of the failure that started the backoff.
     */
    private const val EXCP_TS_UNSET = -1L
    private const val EXCP_TS_INVALID = 0L
    var excpTS: Long = EXCP_TS_UNSET
    /**
     * Counts bind failures in memory since the last success, stopping at EXCP_MAX_COUNT.
     */
    var excpCount = 0

    private const val EXCP_MAX_COUNT = 3

    @SuppressLint("SimpleDateFormat")
    private fun insideExcpTimeWindow() : Boolean {
        var res = false
        if (excpTS == EXCP_TS_UNSET) {
            UTraceApp.context?.let {
                excpTS = SharedPreferencesUtil.getLong(it, KEY_EXP_TS)
            } ?: run {
                Logs.w(TAG, "insideExpTimeWindow return false, context=null excpTS=$excpTS")
                return res
            }
        }

        if (excpTS <= EXCP_TS_INVALID) {
            Logs.d(TAG, "insideExpTimeWindow return false, excpTS=$excpTS")
            return res
        }

        val nowTime = System.currentTimeMillis()
        val bindWindow = SdkConfig.bindWindow
        val nowTimeEXP = nowTime / bindWindow
        val expTimeEXP = excpTS / bindWindow
        if (nowTime < excpTS || nowTimeEXP == expTimeEXP) {
            val info = "insideExpTimeWindow return true. nowTime:$nowTime,excpTS:$excpTS,nowTimeEXP:$nowTimeEXP,expTimeEXP:$expTimeEXP"
            Logs.d(TAG, info)
            res = true
            bindInfo = info
        } else {
            removeExcpTimestamp()
        }

        return res
    }

    /**
     * Setting INVALID instead of UNSET prevents a further read from preferences.
     */
    private fun removeExcpTimestamp() {
        excpCount = 0
        excpTS = EXCP_TS_INVALID
        UTraceApp.context?.let {
            SharedPreferencesUtil.remove(it, KEY_EXP_TS)
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun setExcpTimestamp() : Boolean {
        if (excpCount < EXCP_MAX_COUNT) {
            excpCount += 1
        }

        Logs.i(TAG, "setExcpTimestamp() excpCount=${excpCount}")
        if (excpCount >= EXCP_MAX_COUNT) {
            excpTS = System.currentTimeMillis()
            UTraceApp.context?.let {
                Logs.i(TAG, "setExcpTimestamp() excpTS=$excpTS")
                SharedPreferencesUtil.putLong(it, KEY_EXP_TS, excpTS)
            }

            return true
        }

        return false
    }

    /**
     * Starts at MAX_VALUE on each connection so the list API is tried first, and only ever steps
     * down until the next reconnect.
     */
    private var mAgentLevel = Int.MAX_VALUE
    private const val AGENT_LEVEL_1ST = 1
    private const val AGENT_LEVEL_2ND = 2
    private const val AGENT_LEVEL_LIST = 3

    enum class AddTraceResult {
        OK, REJECT, TIMEOUT, NEED_REBIND, NO_CACHE
    }

    /**
     * Tries the list API first: a nonzero return is OK, a SecurityException is REJECT, and a zero
     * or other error drops to per-record addTrace2. An addTrace2 returning 0 drops to level 1 for
     * that record and the rest, so the record is also sent through the legacy addTrace, which
     * takes only START, ERROR and END. An exception in the per-record loop stops it with REJECT
     * for a SecurityException and NEED_REBIND otherwise. The queue is never cleared here.
     */
    internal fun tryProxyAddTrace2(): AddTraceResult {
        val needLog = logInterval2.check()
        val proxy = mAgentProxy ?: let {
            val logStr = "tryProxyAddTrace2 proxy is null. return NEED_REBIND"
            if (needLog) {
                Logs.i(TAG, logStr)
            } else {
                Logs.d(TAG, logStr)
            }
            return AddTraceResult.NEED_REBIND
        }

        if (mPendingRecords.isEmpty()) {
            val logStr = "tryProxyAddTrace2 mPendingRecords is empty, return NO_CACHE"
            if (needLog) {
                Logs.i(TAG, logStr)
            } else {
                Logs.d(TAG, logStr)
            }
            return AddTraceResult.NO_CACHE
        }

        val addTraceResList = mutableListOf<String>()
        if (mAgentLevel >= AGENT_LEVEL_LIST) {
            try {
                if (Logs.debuggable) {
                    Logs.d(TAG, "tryProxyAddTrace2 addTraces records=${mPendingRecords.map { it.current }}")
                }
                mPendingRecords.forEach {
                    addTraceResList += it.toJsonString()
                }
                val ret = proxy.addTraces(addTraceResList)
                val logStr = "tryProxyAddTrace2 addTraces returns $ret"
                if (needLog) {
                    Logs.i(TAG, logStr)
                } else {
                    Logs.d(TAG, logStr)
                }
                if (ret != 0) {
                    return AddTraceResult.OK
                }
            } catch (e: Throwable) {
                Logs.e(TAG, "tryProxyAddTrace, addTraces: ${e.message}")
                if (e is SecurityException) {
                    return AddTraceResult.REJECT
                }
            }

            mAgentLevel = AGENT_LEVEL_2ND
        }

        mPendingRecords.forEach {
            try {
                if (mAgentLevel == AGENT_LEVEL_2ND) {
                    Logs.d(TAG, "tryProxyAddTrace2 addTrace2 record=${it.current}")
                    val ret = proxy.addTrace2(it.toJsonString())
                    val logStr = "tryProxyAddTrace2 addTrace2 returns $ret"
                    if (needLog) {
                        Logs.i(TAG, logStr)
                    } else {
                        Logs.d(TAG, logStr)
                    }
                    if (ret == 0) {
                        mAgentLevel = AGENT_LEVEL_1ST
                    }
                }

                if (mAgentLevel == AGENT_LEVEL_1ST) {
                    // 该级别只发送start/error/end三种类型
                    if (it.type == UTraceRecordV2.RecordType.START.value
                        || it.type == UTraceRecordV2.RecordType.ERROR.value
                        || it.type == UTraceRecordV2.RecordType.END.value) {
                        val logStr = "tryProxyAddTrace2 addTrace record=${it.current}"
                        if (needLog) {
                            Logs.i(TAG, logStr)
                        } else {
                            Logs.d(TAG, logStr)
                        }
                        proxy.addTrace(it.toLegacyObj())
                    }
                }
            } catch (e: Throwable) {
                Logs.e(TAG, "tryProxyAddTrace, addTraces: ${e.message}")
                return when (e) {
                    is SecurityException -> {
                        AddTraceResult.REJECT
                    }
                    else -> {
                        AddTraceResult.NEED_REBIND
                    }
                }
            }
        }

        return AddTraceResult.OK
    }

    /**
     * Text describing the last binding step, used only in log lines.
     */
    private var bindInfo = ""

    internal fun isShutdown(): Boolean = mExecutor.isShutdown

    /**
     * Each callback does its state changes through mExecutor so they stay in order with record
     * handling.
     */
    private var mConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Logs.i(TAG, "onServiceConnected() name=$name service=$service proc=${getProcessName(UTraceApp.context)}")
            bindInfo = "connected:name=$name"
            resetUnbindMessage()
            val proxy = IUTraceInterface.Stub.asInterface(service)
            // The flush runs once, and the queue is then cleared whatever the result; the armed
            // batch message is cancelled because its records have just been sent.
            mExecutor.submitSafe {
                mAgentProxy = proxy
                mIsBinding = false
                mAgentLevel = Int.MAX_VALUE
                resetUnbindMessage()
                removeExcpTimestamp()
                val ret = tryProxyAddTrace2()
                if (Logs.debuggable) {
                    Logs.d(TAG, "onServiceConnected() tryProxyAddTrace2 returns $ret, clear mPendingRecords=${mPendingRecords.map { it.current }}")
                }
                mPendingRecords.clear()
                mHandler.removeMessages(MSG_ADDTRACE_LIST)
            }
        }

        @SuppressLint("SimpleDateFormat")
        override fun onNullBinding(name: ComponentName?) {
            super.onNullBinding(name)
            bindInfo = "nullbinding:name=$name"
            // A null binder counts as a bind failure; the queue is kept, and the next record
            // rebinds, until the failure count reaches its limit.
            mExecutor.submitSafe {
                Logs.w(TAG, "onNullBinding() 因异常或云控开关关闭逻辑导致UTraceService返回null (proc=${getProcessName(UTraceApp.context)})")
                unBindService()
                if (setExcpTimestamp()) {
                    if (Logs.debuggable) {
                        Logs.d(TAG, "onNullBinding() clear mPendingRecords=${mPendingRecords.map { it.current }}")
                    }
                    mPendingRecords.clear()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logs.i(TAG, "onServiceDisconnected() proc=${getProcessName(UTraceApp.context)}")
            bindInfo = "disconnected:name=$name"
            // Clearing the proxy makes the next record start a fresh bind.
            mExecutor.submitSafe {
                unBindService()
            }
        }
    }

    private fun resolveServiceIntent(intent: Intent): Boolean {
        return UTraceApp.context?.packageManager?.resolveService(intent, PackageManager.GET_SERVICES)?.serviceInfo != null
    }

    /**
     * Calls unbindService only when a bind was requested or a connection exists, since unbinding a
     * connection that was never registered throws; state is cleared first so the next record
     * rebinds.
     */
    internal fun unBindService() {
        Logs.d(TAG, "unBindService()")
        bindInfo = "unbinding"
        mHandler.removeMessages(MSG_UNBIND)
        val needUnbind = mIsBinding || (mAgentProxy != null)
        mAgentProxy = null
        mIsBinding = false
        if (needUnbind) {
            try {
                UTraceApp.context?.unbindService(mConnection)
            } catch (e: Throwable) {
                Logs.e(TAG, "unBindService() error: ${e.message}.")
            }
        }
    }

    private val logInterval1 = Interval()
    private val logInterval2 = Interval()

    /**
     * Restarting the timer on every call makes the unbind happen only after DELAY_UNBIND of
     * inactivity.
     */
    private fun resetUnbindMessage() {
        mHandler.removeMessages(MSG_UNBIND)
        if (isShutdown()) {
            Logs.i(TAG, "resetUnbindMessage() isShutdown=true")
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_UNBIND, DELAY_UNBIND)
        }
        Logs.d(TAG, "resetUnbindMessage:Reset the MSG_UNBIND message")
    }

    internal fun crossDevice(traceID: String) {
    }
}
