/*
 * Writes a parsed DatabaseStructure into an open SQLite database. For each table it creates the
 * table from its column definitions and then inserts every row. All tables go through one
 * transaction, so an exception rolls back the whole structure. previousDatabase is not read here;
 * it is kept so that interferers, which receive this creator after saveStructure, can reach the
 * database being replaced.
 */
package pl.norririo.framework.core_database.databaseCreator

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import pl.norririo.framework.core_database.read.DatabaseStructure

/**
 * Builds database from structures. previousDatabase is the one being replaced, if any, so that
 * interferers can carry data over.
 */
class DatabaseCreator(val database: SQLiteDatabase, val previousDatabase: SQLiteDatabase?) {

    /** Creates each table that is missing and adds its rows. */
    fun saveStructure(structure: DatabaseStructure) {
        database.beginTransaction()
        try {
            structure.tables.forEach { table ->
                database.execSQL("CREATE TABLE IF NOT EXISTS ${table.name} (${table.columns.joinToString()})")
                // Each column definition starts with its name, so "id INTEGER" gives "id". Row
                // values are matched to these names by position.
                val names = table.columns.map { it.trim().substringBefore(' ') }
                table.rows.forEach { row ->
                    val values = ContentValues()
                    // A row shorter than the column list gets NULL in its missing columns, and
                    // values past the last column are ignored.
                    names.forEachIndexed { i, name ->
                        when (val value = row.getOrNull(i)) {
                            null -> values.putNull(name)
                            is Int -> values.put(name, value)
                            is Long -> values.put(name, value)
                            is Number -> values.put(name, value.toDouble())
                            is Boolean -> values.put(name, value)
                            else -> values.put(name, value.toString())
                        }
                    }
                    database.insertOrThrow(table.name, null, values)
                }
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
