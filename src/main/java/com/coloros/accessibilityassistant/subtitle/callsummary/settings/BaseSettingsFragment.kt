/*
 * Base for settings fragments that get their view model by reflection from the subclass's type
 * argument, through a ViewModelProvider scoped to this fragment.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.garberex.appcompat.preference.COUIPreferenceWithAppbarFragment
import java.lang.reflect.ParameterizedType

abstract class BaseSettingsFragment<T : BaseViewModel> : COUIPreferenceWithAppbarFragment() {
    // The view model class is taken from the subclass's type argument.
    protected val viewModel: T by lazy {
        // The cast holds only when a subclass extends this class directly with a concrete type
        // argument; otherwise the first access throws.
        ViewModelProvider(this).get((javaClass.genericSuperclass as ParameterizedType)
                .actualTypeArguments[0] as Class<T>)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading viewModel here forces the lazy lookup while the fragment is being created.
        viewModel.release()
    }

}
