/*
 * A typed key–value container passed to view model initializers, with an Empty variant that holds
 * nothing.
 */
package viewmodel

abstract class CreationExtras internal constructor() {

    abstract operator fun <T> get(key: Key<T>): T?

    interface Key<T>

    /**
     * The internal map is what MutableCreationExtras reads, writes and copies from.
     */
    internal val map: MutableMap<Key<*>, Any?> = mutableMapOf()

    object Empty : CreationExtras() {
        // Empty ignores the map and returns null for every key.
        override operator fun <T> get(key: Key<T>): T? = null
    }
}
