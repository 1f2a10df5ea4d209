package pl.norririo.library.baseEntity

/**
 * An entity that can tell whether another one stands for the same record, whatever its other fields.
 */
interface IdentifiableEntity {
    fun equalsById(other: IdentifiableEntity): Boolean
}
