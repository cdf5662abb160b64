/*
 * Presents an array of enum constants as a read-only list and uses each constant's ordinal for
 * lookups. Java serialization writes it as EnumEntriesSerialized.
 */
package enums

import java.io.Serializable

private class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) :
    AbstractList<E>(),
    EnumEntries<E>,
    Serializable {

    override fun get(index: Int): E {
        AbstractList.checkElementIndex(index, entries.size);
        return entries[index];
    }

    override fun contains(element: E): Boolean {
        // Check by ordinal instead of scanning the array.
        return entries.getOrNull(element.ordinal) === element;
    }


    override fun indexOf(element: E): Int {
        // Check by ordinal instead of scanning the array.
        val ordinal = element.ordinal;
        // A match counts only if the slot at the ordinal holds this exact constant. For example,
        // ordinal 2 with entries[2] === element gives 2, while ordinal 7 in a 3-entry array gives
        // -1.
        return if (entries.getOrNull(ordinal) !== element) -1 else ordinal
    }


    override fun lastIndexOf(element: E): Int =
        indexOf(element);

    override val size: Int
        get() = entries.size;

    /**
     * Java serialization writes the returned object in place of this list.
     */
    private fun writeReplace(): Any = EnumEntriesSerialized(entries)
}
