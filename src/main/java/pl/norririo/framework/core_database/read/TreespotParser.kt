/*
 * Turns the server's JSON into database structures. parseToStructure maps each table object to a
 * TableStructure and returns any parse failure as DatabaseFetchResult.Error instead of throwing,
 * whereas parseVersion throws.
 */
package pl.norririo.framework.core_database.read

import org.json.JSONArray
import org.json.JSONObject

import pl.norririo.framework.core_database.updater.DatabaseFetchResult

/**
 * Reads a database in the content server's JSON form:
 * {"version": 1, "tables": [{"name": "item", "columns": ["id INTEGER", ...], "rows": [[1, ...], ...]}]}
 */
object TreespotParser {

    fun parseToStructure(raw: String): DatabaseFetchResult = try {
        val json = JSONObject(raw)
        val tables = json.getJSONArray("tables")
        // optLong gives 0 when "version" is missing or cannot be read as a number.
        DatabaseFetchResult.StructureFetchSuccess(DatabaseStructure(json.optLong("version"),
            (0 until tables.length()).map { tables.getJSONObject(it).toTable() }))
    } catch (e: Exception) {
        DatabaseFetchResult.Error(e)
    }

    fun parseVersion(raw: String): Long = JSONObject(raw).getLong("version")

    private fun JSONObject.toTable(): TableStructure {
        val columns = getJSONArray("columns")
        // A table without a "rows" array is created empty.
        val rows = optJSONArray("rows") ?: JSONArray()
        // JSON null cells become Kotlin null, which DatabaseCreator writes as SQL NULL.
        return TableStructure(getString("name"), (0 until columns.length()).map { columns.getString(it) },
            (0 until rows.length()).map { r ->
                val row = rows.getJSONArray(r)
                (0 until row.length()).map { if (row.isNull(it)) null else row.get(it) }
            })
    }
}
