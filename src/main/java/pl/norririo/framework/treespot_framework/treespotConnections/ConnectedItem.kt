package pl.norririo.framework.treespot_framework.treespotConnections

import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** Items linked to an item, each kind with the query that finds them. */
sealed class ConnectedItem {

    /** The trips that lead through a place. */
    object TripsOnItem : ConnectedItem() {
        fun getSqlBuilder(itemId: Int): ItemSqlBuilder = ItemSqlBuilder().withSimple().withTripAttributes()
            .filterByTripPlaceId { FilterOption.EQ(it, itemId) }
    }

    /** A trip's places, in order. */
    object PlacesOnTrip : ConnectedItem() {
        fun getSqlBuilder(tripId: Int): ItemSqlBuilder = ItemSqlBuilder().withSimple().withCity()
            .filterByTripId { FilterOption.EQ(it, tripId) }
    }
}
