package pl.norririo.framework.treespot_framework.treespotConnections

import pl.norririo.framework.core_treespot_framework.types.CategoryType

/** Which linked items an item of each kind shows. */
object CategoryTypeConnectionProvider {
    fun getConnectedItems(type: CategoryType): List<ConnectedItem> = when (type) {
        CategoryType.PLACE -> listOf(ConnectedItem.TripsOnItem)
        CategoryType.TRIP -> listOf(ConnectedItem.PlacesOnTrip)
        else -> emptyList()
    }
}
