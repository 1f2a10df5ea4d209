/*
 * Reads the full Item row. It appends nine columns after the base converter's and reads them back
 * in that same order, then derives the position from latitude and longitude. A column that is
 * absent or null is skipped and leaves its field as it was.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.tables.treespotTable.ItemTable
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.library.android_utils_library.toDefaultDate
import pl.norririo.library.latlngalt.latLngAlt.BaseLatLngAlt

open class ItemConverter : AbstractSimpleItemConverter<Item>() {

    /**
     * The order of these names is the order convert reads them in, so adding, removing or moving
     * one means changing convert to match.
     */
    override fun getColumns(): MutableList<String> = super.getColumns().apply {
        addAll(listOf(
            ItemTable.Translation.DESCRIPTION, ItemTable.Columns.ADDRESS, "city", ItemTable.Columns.PHONE,
            ItemTable.Columns.EMAIL, ItemTable.Columns.WWW, ItemTable.Columns.CATEGORY_ID, ItemTable.Columns.TYPE,
            ItemTable.Columns.DATE_ADD
        ))
    }

    override fun convert(cursor: Cursor, entity: Item): Int {
        // super.convert returns the slot after the base columns, and each read below takes one
        // slot, so the nine reads leave i nine slots further on.
        var i = super.convert(cursor, entity)
        cursor.ifPresent(indexes[i++]) { entity.description = getString(it) }
        cursor.ifPresent(indexes[i++]) { entity.address = getString(it) }
        cursor.ifPresent(indexes[i++]) { entity.city = getString(it) }
        cursor.ifPresent(indexes[i++]) { entity.phone = getString(it) }
        cursor.ifPresent(indexes[i++]) { entity.email = getString(it) }
        cursor.ifPresent(indexes[i++]) { entity.www = getString(it) }
        cursor.ifPresent(indexes[i++]) { entity.categoryId = getInt(it) }
        cursor.ifPresent(indexes[i++]) { entity.categoryType = getString(it).toCategoryType() }
        cursor.ifPresent(indexes[i++]) { entity.dateAdd = getString(it).toDefaultDate() }
        // Position is set only when base slots 2 and 3 both hold values; otherwise it keeps its
        // previous value.
        if (listOf(indexes[2], indexes[3]).all { it != -1 && !cursor.isNull(it) })
            entity.position = BaseLatLngAlt(entity.latitude, entity.longitude)
        // The next unread slot, for a subclass that appends columns of its own.
        return i
    }

    override fun createInstance(id: Int): Item = Item(id)
}

/** The item type column's value as a CategoryType, ERROR when unknown. */
fun String.toCategoryType(): CategoryType = CategoryType.values().firstOrNull { it.name == this } ?: CategoryType.ERROR
