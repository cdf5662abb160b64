/*
 * Collects class-to-function initializers in the order they are added and turns them into an
 * InitializerFactory that builds view models from CreationExtras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class InitializerBuilder {
    private val initializers = mutableListOf<Initializer<*>>()

    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (extras: CreationExtras) -> T
    ) {
        initializers.add(Initializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        // The list is copied into a new array, so initializers added after build do not reach the
        // built factory.
        return InitializerFactory(*initializers.toTypedArray())
    }
}
