/*
 * Base for a map's entry set that sends contains and remove to the abstract containsEntry and
 * removeEntry. A subclass supplies entry matching and removal, plus the iterator and size that
 * AbstractMutableSet needs.
 */
package collections.entry

internal abstract class AbstractEntrySet<K, V> protected constructor() : AbstractMutableSet<MutableMap.MutableEntry<K, V>>() {
    abstract fun containsEntry(element: MutableMap.MutableEntry<K, V>): Boolean
    abstract fun removeEntry(element: MutableMap.MutableEntry<K, V>): Boolean
    override fun contains(element: MutableMap.MutableEntry<K, V>): Boolean {
        return containsEntry(element)
    }

    override fun remove(element: MutableMap.MutableEntry<K, V>): Boolean {
        return removeEntry(element)
    }
}
