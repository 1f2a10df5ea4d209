package pl.norririo.framework.treespot_framework.entities.abstractEntities

import pl.norririo.library.baseEntity.IdentifiableEntity

/**
 * What every kind of item has. customAttributes carries values that screens add to an item.
 */
abstract class AbstractSimpleItem : IdentifiableEntity {
    abstract val id: Int
    abstract var name: String
    abstract var latitude: Double
    abstract var longitude: Double
    abstract var photoId: Int
    abstract val customAttributes: HashMap<String, Any>

    override fun equalsById(other: IdentifiableEntity): Boolean =
        other is AbstractSimpleItem && other.javaClass == javaClass && other.id == id
}
