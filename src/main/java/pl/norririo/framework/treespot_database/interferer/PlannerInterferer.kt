/*
 * Runs after a new database's structure is created and copies the planner table over from the
 * database being replaced. The table is always created if missing. When there is no previous
 * database, or it has no planner table, the new table stays empty.
 */
package pl.norririo.framework.treespot_database.interferer

import android.content.ContentValues

import pl.norririo.framework.core_database.databaseCreator.DatabaseCreator
import pl.norririo.framework.core_database.main.DatabaseInterferer

/**
 * Gives each new database the planner table, with the rows of the database it replaces, so the
 * user's plan outlives a download.
 */
object PlannerInterferer : DatabaseInterferer(Type.AFTER_STRUCTURE_CREATED, "planner_interferer_tag", true) {

    override fun doInterfer(creator: DatabaseCreator) {
        // The composite key allows each id once per type.
        creator.database.execSQL("CREATE TABLE IF NOT EXISTS planner (id INTEGER, type TEXT, PRIMARY KEY (id, type))")
        val previous = creator.previousDatabase ?: return
        val hasPlanner = previous.rawQuery(
            "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf("planner")
        ).use { it.count > 0 }
        if (!hasPlanner) return
        // Rows are copied one at a time; SQLiteDatabase.insert returns -1 instead of throwing on a
        // key clash, so a duplicate (id, type) is skipped.
        previous.rawQuery("SELECT id, type FROM planner", null).use { cursor ->
            while (cursor.moveToNext()) {
                creator.database.insert("planner", null, ContentValues().apply {
                    put("id", cursor.getInt(0))
                    put("type", cursor.getString(1))
                })
            }
        }
    }
}
