/*
 * Exposes the system audio mode as one shared LiveData<Int>. The AudioManager mode-change listener
 * is attached only while at least one observer is active, and each callback posts the new mode
 * into the shared instance. When the last active observer goes away, the listener is detached and
 * the value is cleared to null. The companion's extension helpers queue observer registration and
 * removal onto the main thread, because LiveData requires observeForever and removeObserver to run
 * there. currentMode reads the mode directly and bypasses the LiveData.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import android.media.AudioManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.coloros.accessibilityassistant.subtitle.VoipScenesManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import java.util.concurrent.Executors

/**
 * @Description 音频模式状态管理单例
 * 监听系统音频模式变化，更新当前值并通知观察者。
 */
class AudioModeState private constructor() : LiveData<Int>() {

    /**
     * 监听回调使用的单线程执行器，多次注册共用同一个
     */
    private val modeExecutor = Executors.newSingleThreadExecutor()

    /**
     * 音频模式变更监听器，收到回调后更新当前模式值
     */
    private val modeChangedListener = AudioManager.OnModeChangedListener {
        // postValue is used instead of setValue because this callback runs on modeExecutor, not
        // the main thread. The constructor is private and only the companion creates an object, so
        // instance is this same object.
        instance.postValue(it) // int 自动装箱为 Integer
        AppLog.i("AudioModeState", "observer audio mode change: $it")
    }

    /**
     * @Description 有活跃观察者时注册监听器
     */
    override fun onActive() {
        // Each call reuses the same single-thread executor for the callback.
        VoipScenesManager.getAudioManager()?.addOnModeChangedListener(modeExecutor, modeChangedListener)
    }

    /**
     * @Description 没有活跃观察者时移除监听器
     */
    override fun onInactive() {
        VoipScenesManager.getAudioManager()?.removeOnModeChangedListener(modeChangedListener)
        // The stored value becomes null, so an observer added later may receive null before any
        // new mode arrives and must handle a null Int.
        instance.postValue(null) // 清空值，避免脏数据残留
        AppLog.d("AudioModeState", "onInactive:")
    }

    companion object {

        /**
         * 单例
         */
        val instance = AudioModeState()

        /**
         * 获取当前音频模式，获取不到 AudioManager 时返回 [AudioManager.MODE_NORMAL]
         */
        fun currentMode(): Int = VoipScenesManager.getAudioManager()?.mode ?: AudioManager.MODE_NORMAL

        //判断是否是通话中的模式（MODE_IN_CALL）
        fun isInCallMode(mode: Int): Boolean {
            // Only MODE_IN_CALL counts; MODE_IN_COMMUNICATION and every other mode return false.
            return mode==AudioManager.MODE_IN_CALL
        }

        /**
         * 在主线程注册观察者
         */
        fun AudioModeState.registerObserver(observer: Observer<Int>) {
            // runCatching only covers posting the runnable; an exception thrown by observeForever
            // itself happens later on the main thread, outside this block.
            runCatching {
                ThreadUtils.postToMainDelayed {
                    // An observer added with observeForever stays active until it is removed
                    // explicitly, and the first one triggers onActive, which attaches the
                    // listener.
                    observeForever(observer)
                }
            }.onFailure {
                AppLog.w("AudioModeState", "registerObserver, error:$it")
            }
        }

        /**
         * 在主线程移除卡片管理中的全部观察者
         */
        fun AudioModeState.removeAllObserver() {
            // onInactive runs after these removals only if no observer added elsewhere remains.
            runCatching {
                ThreadUtils.postToMainDelayed {
                    AppLog.d("AudioModeState", "removeAllObserver")
                    // Only the three observers held by CombineGlobalUIControl are removed; others added
                    // through registerObserver stay registered.
                    removeObserver(CombineGlobalUIControl.instance.summaryObserver)
                    removeObserver(CombineGlobalUIControl.instance.subtitleObserver)
                    removeObserver(CombineGlobalUIControl.instance.recordObserver)
                }
            }.onFailure {
                AppLog.w("AudioModeState", "unRegisterObserver, error:$it")
            }
        }

        /**
         * 在主线程移除观察者
         */
        fun AudioModeState.unRegisterObserver(observer: Observer<Int>) {
            runCatching {
                ThreadUtils.postToMainDelayed {
                    // Removing the last remaining observer triggers onInactive, which detaches the
                    // listener and clears the value.
                    removeObserver(observer)
                }
            }.onFailure {
                AppLog.w("AudioModeState", "unRegisterObserver, error:$it")
            }
        }

    }

}
