/*
 * A factory that creates view models by matching the requested class against the registered
 * initializers. Matching uses exact Class equality. It throws IllegalArgumentException when the
 * fold ends with null, whether because no initializer matched or because the final match returned
 * null.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class InitializerFactory(vararg val initializers: Initializer<*>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Every matching initializer is invoked; the last match decides the result.
        @Suppress("UNCHECKED_CAST")
        return initializers.fold(null as T?) { acc, initializer ->
            if (initializer.clazz == modelClass) {
                // A later match that returns null replaces an earlier non-null result, so the fold
                // then ends in the exception.
                initializer.initializer(extras) as? T
            } else acc
        } ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
