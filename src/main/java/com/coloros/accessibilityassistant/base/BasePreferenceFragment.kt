/*
 * Preference-fragment version of BaseActivity: creates its ViewModel lazily through
 * ViewModelProvider and calls release on it in onCreate.
 */
package com.coloros.accessibilityassistant.base

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.ParameterizedType

abstract class BasePreferenceFragment<T : BaseViewModel> : ColorBasePreferenceFragment() {
    private val viewModelLazy = lazy {
        ViewModelProvider(this).get(getViewModelClass())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getViewModel().release()
    }

    /**
     * Reads the first type argument of the direct superclass; the casts fail unless the subclass
     * extends this with a concrete class.
     */
    @Suppress("UNCHECKED_CAST")
    open fun getViewModelClass(): Class<T> {
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        return type as Class<T>
    }

    protected fun getViewModel(): T {
        return viewModelLazy.value
    }

}
