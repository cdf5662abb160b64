package enums

import java.io.Serializable

/**
 * Serialized form of an enum entries list. It holds the enum class, not the constants.
 */
class EnumEntriesSerialized(entries: Array<out Enum<*>>) : Serializable {
    // The field name is part of the serialized form.
    @Suppress("UNCHECKED_CAST")
    private val c: Class<Enum<*>> = entries.javaClass.componentType as Class<Enum<*>>

    @Suppress("UNUSED")
    private fun readResolve(): Any = enumEntries(c.enumConstants)

    private companion object {
        // Changing this breaks reading previously serialized streams.
        private const val serialVersionUID: Long = 0
    }
}
