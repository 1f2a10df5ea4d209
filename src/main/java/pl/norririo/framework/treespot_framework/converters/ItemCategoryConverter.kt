/*
 * Builds an ItemCategory from a cursor row: the id column must exist, or getColumnIndexOrThrow
 * throws, while name, type, parent_id and sequence are copied only when the query selected the
 * column and the row holds a value, so the other fields keep the entity's values.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.treespot_framework.entities.ItemCategory

/** Reads the columns a CategorySqlBuilder query selected. */
class ItemCategoryConverter : Converter<ItemCategory> {

    override fun convert(cursor: Cursor): ItemCategory = convert(cursor, ItemCategory(cursor.getInt(cursor.getColumnIndexOrThrow("id"))))

    override fun convert(cursor: Cursor, entity: ItemCategory): ItemCategory = entity.apply {
        cursor.index("name")?.let { name = cursor.getString(it) }
        cursor.index("type")?.let { type = cursor.getString(it).toCategoryType() }
        cursor.index("parent_id")?.let { parentId = cursor.getInt(it) }
        cursor.index("sequence")?.let { sequence = cursor.getInt(it) }
    }

    /**
     * Null both for a column the query did not select (index -1) and for a null value in this row.
     */
    private fun Cursor.index(column: String): Int? = getColumnIndex(column).takeIf { it != -1 && !isNull(it) }
}
