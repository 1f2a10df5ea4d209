package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.core_database.extensions.removeTableName
import pl.norririo.framework.treespot_database.tables.treespotTable.ItemTable
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/**
 * Reads items from rows of an ItemSqlBuilder query. Each converter reads the columns of getColumns,
 * its own after its parent's, and skips those the query did not select.
 */
abstract class AbstractSimpleItemConverter<T : AbstractSimpleItem> {

    /** The cursor index of each column of getColumns, in order; -1 where the query lacks it. */
    protected var indexes = IntArray(0)

    open fun getColumns(): MutableList<String> = mutableListOf(
        ItemTable.Columns.ID, ItemTable.Translation.NAME, ItemTable.Columns.LATITUDE,
        ItemTable.Columns.LONGITUDE, ItemTable.Columns.PHOTO_ID
    )

    abstract fun createInstance(id: Int): T

    fun convert(cursor: Cursor): T {
        index(cursor)
        val entity = createInstance(if (indexes[0] == -1) -1 else cursor.getInt(indexes[0]))
        convert(cursor, entity)
        return entity
    }

    /** Fills entity from the row and returns the index of the first column left to subclasses. */
    open fun convert(cursor: Cursor, entity: T): Int {
        index(cursor)
        cursor.ifPresent(indexes[1]) { entity.name = getString(it) }
        cursor.ifPresent(indexes[2]) { entity.latitude = getDouble(it) }
        cursor.ifPresent(indexes[3]) { entity.longitude = getDouble(it) }
        cursor.ifPresent(indexes[4]) { entity.photoId = getInt(it) }
        return 5
    }

    /** Runs read with the column's index when the row has a value there. */
    protected inline fun Cursor.ifPresent(index: Int, read: Cursor.(Int) -> Unit) {
        if (index != -1 && !isNull(index)) read(index)
    }

    private fun index(cursor: Cursor) {
        indexes = getColumns().map { cursor.getColumnIndex(it.removeTableName()) }.toIntArray()
    }
}
