/*
 * Wraps a remote text-smoothing engine received over Binder and holds it in one nullable field set
 * through setEngine. smoothText and destroyEngine hand their remote call to postDelayedRunnable
 * inside runCatching, so a failing call is logged instead of thrown. isEngineAlive reports whether
 * the engine's binder is still alive.
 */
package com.coloros.translate.engine.remote

import com.coloros.accessibilityassistant.aikit.common.utils.postDelayedRunnable
import com.coloros.translate.engine.ISmoothListener
import com.coloros.translate.engine.IEldaTorEngine
import app.translate.util.LogUtils.logDebug
import app.translate.util.LogUtils.logError

/**
 * 文本平滑引擎句柄
 */
public class EldaTorEngineHandler {
    /**
     * Stays null until setEngine is called; with null, the ?. calls make smoothText and
     * destroyEngine do nothing. destroyEngine does not clear this reference.
     */
    private var engine: IEldaTorEngine? = null

    /**
     * 销毁引擎
     */
    public fun destroyEngine() {
        postDelayedRunnable {
            // The lambda reads engine when it runs, not when it is posted, so a setEngine call in
            // between changes which engine is destroyed.
            runCatching {
                engine?.destroy()
            }.onFailure {
                logError("EldaTorEngineHandler", "destroy , error ${it.message}")
            }
        }
    }

    /**
     * 获取当前引擎实例
     *
     * @return 当前引擎实例
     */
    public fun getEngine(): IEldaTorEngine? {
        return engine
    }

    /**
     * 判断当前引擎实例是否存活
     *
     * @return 若存活，返回true；否则，返回false
     */
    public fun isEngineAlive(): Boolean {
        var isAlive = false
        runCatching {
            // True only if engine, its binder and isBinderAlive are all present and true; a null
            // engine or a thrown exception leaves false.
            isAlive = engine?.asBinder()?.isBinderAlive == true
        }.onFailure {
            logError("EldaTorEngineHandler", "isEngineAlive , error ${it.message}")
        }
        logDebug("EldaTorEngineHandler", "isEngineAlive ,$isAlive")
        return isAlive
    }

    /**
     * 设置当前引擎实例
     *
     * @param newEngine 新的引擎实例
     */
    public fun setEngine(newEngine: IEldaTorEngine?) {
        engine = newEngine
    }

    /**
     * 开始平滑文本
     *
     * @param text 待平滑的文本
     * @param listener 文本平滑监听器
     */
    public fun smoothText(text: String?, listener: SmoothListener?) {
        postDelayedRunnable {
            runCatching {
                engine?.smoothText(text, listener)
            }.onFailure {
                logError("EldaTorEngineHandler", "smoothText , error ${it.message}")
            }
        }
    }

    /**
     * 文本平滑监听器
     */
    public abstract class SmoothListener : ISmoothListener.Stub()

    companion object

}
