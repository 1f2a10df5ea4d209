/*
 * Reads a trip's list row: the base converter's columns plus the trip's distance and duration, in
 * the order getColumns appends them.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.treespot_framework.entities.SimpleTrip

open class SimpleTripConverter : AbstractSimpleItemConverter<SimpleTrip>() {

    override fun getColumns(): MutableList<String> = super.getColumns().apply {
        addAll(listOf("trip.distance", "trip.duration"))
    }

    override fun convert(cursor: Cursor, entity: SimpleTrip): Int {
        var i = super.convert(cursor, entity)
        // The trip.distance column fills length, and duration is read as a whole number.
        cursor.ifPresent(indexes[i++]) { entity.length = getDouble(it) }
        cursor.ifPresent(indexes[i++]) { entity.duration = getInt(it) }
        return i
    }

    override fun createInstance(id: Int): SimpleTrip = SimpleTrip(id)
}
