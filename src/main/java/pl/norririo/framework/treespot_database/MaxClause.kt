/*
 * Builds a SQL "MAX(column) as alias" fragment and finds that alias in a cursor. The default alias
 * is "max" followed by the column with its table name removed, so getIndex finds the column only
 * when its alias matches the one used in the query.
 */
package pl.norririo.framework.treespot_database

import android.database.Cursor

import pl.norririo.framework.core_database.extensions.removeTableName

class MaxClause(
    val column: String,
) {
    fun getMaxClause(
        alias: String = "max" + removeTableName(column),
    ): String {
        return "MAX(" + column + ") as " + alias
    }

    /**
     * Always uses the default alias.
     */
    fun getSelectMaxClause() = "SELECT " + getMaxClause()

    fun getIndex(cursor: Cursor, alias: String = "max" + removeTableName(column)): Int {
        return cursor.getColumnIndex(alias)
    }
}
