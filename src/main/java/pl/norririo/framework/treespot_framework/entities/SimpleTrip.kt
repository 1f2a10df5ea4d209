package pl.norririo.framework.treespot_framework.entities

import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/**
 * A trip as a list row shows it: length in km, duration in minutes. distance and numberDistance are
 * the distance from the user, as for SimpleItem.
 */
data class SimpleTrip(
    override val id: Int,
    override var name: String = "",
    override var photoId: Int = -1,
    override var latitude: Double = 0.0,
    override var longitude: Double = 0.0,
    var length: Double = 0.0,
    var duration: Int = 0,
    var distance: String = "",
    var numberDistance: Long = Long.MAX_VALUE,
    override val customAttributes: HashMap<String, Any> = hashMapOf()
) : AbstractSimpleItem() {

    companion object {
        val distanceComparator = CollectionComparator<SimpleTrip>("distance", compareBy { it.numberDistance })
        val lengthComparator = CollectionComparator<SimpleTrip>("length", compareBy { it.length })
        val comparators = listOf(distanceComparator, lengthComparator)
    }
}
