package com.coloros.translate.router.aiunit

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * The AI Unit service connection as the engines' ASR clients watch it: a false value tells each
 * client that its session on the unit is gone. Observers are added and removed on the main thread.
 */
object AiUnitRouter {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    val connection = MutableLiveData<Boolean>()

    /** The clients that register through the lifecycle owner register here too. */
    val lifecycleOwner: AiUnitRouter
        get() = this

    @JvmStatic
    fun observe(observer: Observer<Boolean>) {
        mainHandler.post { connection.observeForever(observer) }
    }

    @JvmStatic
    fun removeObserver(observer: Observer<Boolean>) {
        mainHandler.post { connection.removeObserver(observer) }
    }

    fun registerObserver(observer: Observer<Boolean>) = observe(observer)

    fun unregisterObserver(observer: Observer<Boolean>) = removeObserver(observer)
}
