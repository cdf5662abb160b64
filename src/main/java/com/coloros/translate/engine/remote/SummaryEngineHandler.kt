/*
 * Forwards call-summary work (summary data, start and stop, listeners, entity combination,
 * language lookup, teardown) to an ICallSummaryEngine kept in one nullable field, which
 * setCallSummaryEngine installs or clears. Each forwarding method uses a safe call, so with no
 * engine it does nothing, and the methods that return a value fall back to a default. Only
 * listener registration waits for an engine. A CountDownLatch shared under lock lets
 * registerCallSummaryListener block for up to one second until setCallSummaryEngine counts the
 * latch down. Clearing the engine drops the latch, so the next registration waits again.
 */
package com.coloros.translate.engine.remote

import com.coloros.translate.engine.ICallSummaryEngine
import com.coloros.translate.engine.IEntityCombineListener
import com.coloros.translate.engine.ISummaryLanguageListener
import com.coloros.translate.engine.ISummaryListener
import app.util2.LogUtils
import app.util2.ThreadUtils

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class SummaryEngineHandler {

    /**
     * Abstract bases over the binder stubs; callers pass subclasses of these to the engine's
     * listener methods.
     */
    abstract class SummaryEngineListener : ISummaryListener.Stub()
    abstract class EntityCombineListener : IEntityCombineListener.Stub()
    abstract class SummaryLanguageListener : ISummaryLanguageListener.Stub()

    private var engine: ICallSummaryEngine? = null
    private val lock = Any()
    private var engineLatch: CountDownLatch? = null

    open fun isEngineAlive(): Boolean {
        var isAlive = false
        runCatching {
            // True only when an engine is set and its binder is still alive; a null engine or a
            // thrown exception gives false.
            isAlive = engine?.asBinder()?.isBinderAlive == true
        }.onFailure { e ->
            LogUtils.error("SummaryEngineEngineHandler", "isEngineAlive , error ${e.message}")
        }
        LogUtils.debug("SummaryEngineEngineHandler", "isEngineAlive ,$isAlive")
        return isAlive
    }

    open fun registerCallSummaryListener(tag: String?, listener: SummaryEngineListener?) {
        LogUtils.debug("SummaryEngineEngineHandler", "registerCallSummaryListener $tag")
        val temp = engine
        if (temp != null) {
            temp.registerCallSummaryListener(tag, listener)
            LogUtils.debug(
                "SummaryEngineEngineHandler",
                "registerCallSummaryListener 1" + ", Engine = " + engine + ", tag = " + tag + " Listener = " + listener
            )
        } else {
            // The latch is created under lock so that setCallSummaryEngine's block counts down
            // this same instance; if that block already counted down an existing latch, the await
            // below returns at once.
            synchronized(lock) {
                if (engineLatch == null) {
                    engineLatch = CountDownLatch(1)
                }
            }
            // Wait briefly for the engine to be set before registering
            runCatching {
                // await gives up after one second without throwing, so on timeout execution goes
                // on with the engine possibly still null.
                engineLatch?.await(1, TimeUnit.SECONDS)
            }.onFailure { e ->
                LogUtils.error(
                    "SummaryEngineEngineHandler",
                    "registerCallSummaryListener" + " e = ${e.message}"
                )
            }
            LogUtils.debug(
                "SummaryEngineEngineHandler",
                "registerCallSummaryListener" + ", Engine = " + engine + ", tag = " + tag + " Listener = " + listener
            )
            // Reads the field again instead of temp, so an engine installed during the wait is
            // used; if none arrived, the registration is silently dropped.
            engine?.registerCallSummaryListener(tag, listener)
        }
    }

    open fun unRegisterCallSummaryListener(tag: String?) {
        LogUtils.debug("SummaryEngineEngineHandler", "unRegisterCallSummaryListener $tag  Engine = $engine")
        runCatching {
            // Among the forwarding calls, only this one catches failures from the engine; the
            // others let exceptions reach the caller.
            engine?.unRegisterCallSummaryListener(tag)
        }.onFailure { e ->
            LogUtils.error(
                "SummaryEngineEngineHandler",
                "unRegisterCallSummaryListener" + " e = ${e.message}"
            )
        }
    }

    open fun callEnd() {
        LogUtils.debug("SummaryEngineEngineHandler", "callEnd()" + ", Engine = " + engine)
        engine?.callEnd()
    }

    open fun destroy() {
        LogUtils.debug("SummaryEngineEngineHandler", "destroy()" + ", Engine = " + engine)
        engine?.destroy()
    }

    open fun destroyWithId(callId: String) {
        LogUtils.debug("SummaryEngineEngineHandler", "destroy()" + ", callId = $callId, Engine = " + engine)
        engine?.destroyWithId(callId)
    }

    open fun getEntityCombination(
        jsonStr: String,
        entityListener: EntityCombineListener,
    ) {
        LogUtils.info("SummaryEngineEngineHandler", "getEntityCombination()" + ", Engine = " + engine)
        engine?.getEntityCombination(jsonStr, entityListener)
    }

    open fun getRunningType(): Int {
        LogUtils.debug("SummaryEngineEngineHandler", "getRunningType()" + ", Engine = " + engine)
        // With no engine this returns 1.
        return engine?.getRunningType() ?: 1
    }

    open fun setCallSummaryEngine(iCallSummaryEngine: ICallSummaryEngine?) {
        LogUtils.error("SummaryEngineEngineHandler", "setCallSummaryEngine $iCallSummaryEngine")
        // The field is assigned on the caller's thread before the latch update is handed to
        // ThreadUtils.execute.
        engine = iCallSummaryEngine
        // Release any caller waiting for the engine, or reset the latch when it is cleared
        ThreadUtils.execute {
            synchronized(lock) {
                if (engine != null) {
                    if (engineLatch == null) {
                        engineLatch = CountDownLatch(1)
                    }
                    // A latch created here is counted down at once, so any registration that
                    // reaches await on it afterwards returns without waiting.
                    engineLatch?.countDown()
                } else {
                    // Dropping the latch means the next registration made while no engine is set
                    // builds a fresh one and waits again.
                    engineLatch = null
                }
            }
        }
    }

    open fun setSummaryData(originData: String) {
        LogUtils.debug("SummaryEngineEngineHandler", "setSummaryData() $engine")
        engine?.setSummaryData(originData)
    }

    open fun startSummary(originData: String) {
        LogUtils.debug("SummaryEngineEngineHandler", "startSummary() $engine")
        engine?.startSummary(originData)
    }

    open fun stopSummary(callId: String) {
        LogUtils.debug("SummaryEngineEngineHandler", "stopSummary()" + ", Engine = " + engine)
        engine?.stop(callId)
    }

    open fun supportEntityCombine(): Boolean {
        LogUtils.info("SummaryEngineEngineHandler", "supportEntityCombine()" + ", Engine = " + engine)
        // Reports false when no engine is set.
        return engine?.supportEntityCombine() ?: false
    }

    /**
     * Checks only the field, unlike isEngineAlive, which also probes the binder.
     */
    fun isEngineNull() = engine == null

    open fun getSummaryLanguage(
        tag: String, entityListener: SummaryLanguageListener
    ) {
        LogUtils.info("SummaryEngineEngineHandler", "getSummaryLanguage()" + ", Engine = " + engine)
        engine?.getSummaryLanguage(tag, entityListener)
    }

}
