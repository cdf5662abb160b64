package com.coloros.accessibilityassistant.aikit.summary.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

// Delivers each new value at most once, to the first observer that handles it.
class OneShotLiveData<T> : MutableLiveData<T>() {
    /**
     * True from a new value until its first delivery.
     */
    private val pendingFlag = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer {
            // compareAndSet lets exactly one wrapped observer take each value. Redeliveries are
            // skipped.
            if (pendingFlag.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    override fun setValue(value: T) {
        // Raised before the value is passed on.
        pendingFlag.set(true)
        super.setValue(value)
    }
}
