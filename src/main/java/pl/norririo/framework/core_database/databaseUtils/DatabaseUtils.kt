package pl.norririo.framework.core_database.databaseUtils

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/** Inserts a row of column to value pairs and returns its row id, -1 on failure. */
fun SQLiteDatabase.insert(table: String, vararg values: Pair<String, Any?>): Long =
    insert(table, null, values.toContentValues())

/** Starts an update of the given columns; whereArgs then names the rows and exec runs it. */
fun SQLiteDatabase.update(table: String, vararg values: Pair<String, Any?>) = UpdateQuery(this, table, values)

class UpdateQuery(
    private val database: SQLiteDatabase,
    private val table: String,
    private val values: Array<out Pair<String, Any?>>
) {
    private var where: String? = null
    private var args: Array<String>? = null

    /** The where clause names its values as {name}; they are bound as arguments. */
    fun whereArgs(clause: String, vararg args: Pair<String, Any>): UpdateQuery {
        val bound = mutableListOf<String>()
        where = Regex("\\{(\\w+)\\}").replace(clause) { match ->
            bound += args.first { it.first == match.groupValues[1] }.second.toString()
            "?"
        }
        this.args = bound.toTypedArray()
        return this
    }

    fun exec(): Int = database.update(table, values.toContentValues(), where, args)
}

private fun Array<out Pair<String, Any?>>.toContentValues() = ContentValues().apply {
    forEach { (column, value) ->
        when (value) {
            null -> putNull(column)
            is Boolean -> put(column, value)
            is Int -> put(column, value)
            is Long -> put(column, value)
            is Float -> put(column, value)
            is Double -> put(column, value)
            is ByteArray -> put(column, value)
            else -> put(column, value.toString())
        }
    }
}
