/*
 * Reads the list-row form of an item: the base converter's columns, then address, city, category
 * id and the panorama flag, in the order getColumns appends them.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.treespot_database.tables.treespotTable.ItemTable
import pl.norririo.framework.treespot_framework.entities.SimpleItem

open class SimpleItemConverter : AbstractSimpleItemConverter<SimpleItem>() {

    override fun getColumns(): MutableList<String> = super.getColumns().apply {
        addAll(listOf(ItemTable.Columns.ADDRESS, "city", ItemTable.Columns.CATEGORY_ID, "has_panorama"))
    }

    override fun convert(cursor: Cursor, entity: SimpleItem): Int {
        var i = super.convert(cursor, entity)
        cursor.ifPresent(indexes[i++]) { entity.address = getString(it) }
        cursor.ifPresent(indexes[i++]) { entity.city = getString(it) }
        cursor.ifPresent(indexes[i++]) { entity.categoryId = getInt(it) }
        // Any non-zero value counts as having a panorama: 1 or 2 give true, and 0 gives false.
        cursor.ifPresent(indexes[i++]) { entity.hasPanorama = getInt(it) != 0 }
        return i
    }

    override fun createInstance(id: Int): SimpleItem = SimpleItem(id)
}
