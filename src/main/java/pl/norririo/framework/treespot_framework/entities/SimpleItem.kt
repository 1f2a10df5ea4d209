package pl.norririo.framework.treespot_framework.entities

import library.admistad.pl.map_library.Clustering.ClusterItem
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/**
 * An item as a list row shows it. distance is the text shown for the distance from the user and
 * numberDistance the same in metres.
 */
data class SimpleItem(
    override val id: Int,
    override var name: String = "",
    var address: String = "",
    var city: String = "",
    override var photoId: Int = -1,
    var categoryId: Int = 0,
    override var latitude: Double = 0.0,
    override var longitude: Double = 0.0,
    var hasPanorama: Boolean = false,
    var distance: String = "",
    var numberDistance: Long = Long.MAX_VALUE,
    override val customAttributes: HashMap<String, Any> = hashMapOf()
) : AbstractSimpleItem(), ClusterItem {
    override val title get() = name
    override val snippet get() = address

    companion object {
        val distanceComparator = CollectionComparator<SimpleItem>("distance", compareBy { it.numberDistance })
        val nameComparator = CollectionComparator<SimpleItem>("name", compareBy { it.name })
        val comparators = listOf(distanceComparator, nameComparator)
    }
}
