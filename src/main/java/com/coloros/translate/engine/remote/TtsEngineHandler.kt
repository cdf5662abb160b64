/*
 * Wraps a remote text-to-speech engine received over Binder in one nullable field set through
 * setEngine. playText, stopPlay and destroyEngine each pass their remote call to
 * postDelayedRunnable inside runCatching, so a failure is logged instead of thrown. isEngineAlive
 * checks the engine's binder directly. Callers pass a TtsListener subclass, which as an AIDL stub
 * can receive callbacks from the remote process.
 */
package com.coloros.translate.engine.remote

import com.coloros.accessibilityassistant.aikit.common.utils.postDelayedRunnable
import com.coloros.translate.engine.ITtsEngine
import com.coloros.translate.engine.ITtsListener
import com.coloros.translate.engine.info.TtsParams
import app.translate.util.LogUtils.logDebug
import app.translate.util.LogUtils.logError

/**
 * tts引擎句柄
 */
public class TtsEngineHandler {

    /**
     * Stays null until setEngine is called; with null, the posted calls do nothing. destroyEngine
     * does not reset this reference.
     */
    private var engine: ITtsEngine? = null

    /**
     * 销毁引擎
     */
    public fun destroyEngine() {
        postDelayedRunnable {
            runCatching {
                engine?.destroy()
            }.onFailure {
                logError("TtsEngineHandler", "destroy , error ${it.message}")
            }
        }
    }

    /**
     * 获取引擎实例
     *
     * @return 当前引擎实例
     */
    public fun getEngine(): ITtsEngine? {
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
            // Yields true only when engine, its binder and isBinderAlive are all present and true;
            // a null engine or an exception keeps false.
            isAlive = engine?.asBinder()?.isBinderAlive == true
        }.onFailure {
            logError("TtsEngineHandler", "isEngineAlive , error ${it.message}")
        }
        logDebug("TtsEngineHandler", "isEngineAlive ,$isAlive")
        return isAlive
    }

    /**
     * 开始播放
     * @param text 待播放的文本
     * @param params 参数
     */
    public fun playText(text: String, params: TtsParams?, listener: TtsListener?) {
        logDebug("TtsEngineHandler", "stopPlay:$engine")
        postDelayedRunnable {
            runCatching {
                // engine is read when the lambda runs, so the call goes to whichever engine is set
                // at that moment, not when playText was called.
                engine?.playText(text, params, listener)
            }.onFailure {
                logError("TtsEngineHandler", "playText , error ${it.message}")
            }
        }
    }

    /**
     * 设置当前引擎实例
     */
    public fun setEngine(newEngine: ITtsEngine?) {
        logDebug("TtsEngineHandler", "setTtsEngine:$newEngine")
        engine = newEngine
    }

    /**
     * 停止播放
     */
    public fun stopPlay() {
        postDelayedRunnable {
            runCatching {
                engine?.stopPlay()
            }.onFailure {
                logError("TtsEngineHandler", "stopPlay , error ${it.message}")
            }
        }
    }

    /**
     * tts 监听器
     */
    public abstract class TtsListener : ITtsListener.Stub()

    companion object
}
