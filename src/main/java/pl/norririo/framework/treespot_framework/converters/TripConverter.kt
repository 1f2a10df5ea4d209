/*
 * Reads a trip's detail row: the base converter's columns, then description, type, distance,
 * duration and difficulty, in the order getColumns appends them. Each column is skipped when
 * absent or null.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.treespot_database.tables.treespotTable.ItemTable
import pl.norririo.framework.treespot_framework.entities.Trip

open class TripConverter : AbstractSimpleItemConverter<Trip>() {

    override fun getColumns(): MutableList<String> = super.getColumns().apply {
        addAll(listOf(ItemTable.Translation.DESCRIPTION, ItemTable.Columns.TYPE, "trip.distance", "trip.duration", "trip.difficulty"))
    }

    override fun convert(cursor: Cursor, entity: Trip): Int {
        var i = super.convert(cursor, entity)
        cursor.ifPresent(indexes[i++]) { entity.description = getString(it) }
        // A type name not among CategoryType's names becomes ERROR.
        cursor.ifPresent(indexes[i++]) { entity.categoryType = getString(it).toCategoryType() }
        // trip.distance fills length, as in SimpleTripConverter.
        cursor.ifPresent(indexes[i++]) { entity.length = getDouble(it) }
        cursor.ifPresent(indexes[i++]) { entity.duration = getInt(it) }
        cursor.ifPresent(indexes[i++]) { entity.difficulty = getInt(it) }
        return i
    }

    override fun createInstance(id: Int): Trip = Trip(id)
}
