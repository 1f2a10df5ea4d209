package pl.norririo.framework.core_database.converterSystem

import android.database.Cursor

/**
 * Turns the cursor's current row into an entity.
 */
interface Converter<T> {
    fun convert(cursor: Cursor): T

    /** Fills the given entity from the row and returns it. */
    fun convert(cursor: Cursor, entity: T): T
}
