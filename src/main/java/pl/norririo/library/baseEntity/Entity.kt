package pl.norririo.library.baseEntity

/**
 * An entity identified by its id: two entities are the same record when their ids match.
 */
open class Entity(open val id: Int) : IdentifiableEntity {
    override fun equalsById(other: IdentifiableEntity): Boolean = other is Entity && other.id == id
}
