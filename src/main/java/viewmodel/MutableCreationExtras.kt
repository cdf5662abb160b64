/*
 * CreationExtras that can be written to, seeded with a copy of another instance's entries.
 */
package viewmodel

class MutableCreationExtras(
    initialExtras: CreationExtras = Empty
) : CreationExtras() {

    init {
        // Entries are copied at construction, so later changes to either map do not affect the
        // other.
        this.map += initialExtras.map
    }

    override operator fun <T> get(key: Key<T>): T? {
        // Returns null both for a missing key and for a key stored with a null value.
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    operator fun <T> set(key: Key<T>, t: T) {
        map[key] = t
    }
}
