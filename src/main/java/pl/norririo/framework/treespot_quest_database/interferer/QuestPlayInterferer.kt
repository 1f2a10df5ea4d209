/*
 * Runs after a new quest database's structure is created and keeps the player's quest_play and
 * quest_play_game tables. Each table is created if absent. Then every row of the same table in the
 * previous database, if there is one, is copied into the new database.
 */
package pl.norririo.framework.treespot_quest_database.interferer

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import pl.norririo.framework.core_database.databaseCreator.DatabaseCreator
import pl.norririo.framework.core_database.main.DatabaseInterferer

/**
 * Keeps the player's own tables, quest_play and quest_play_game, which the content server does not
 * send: creates them in the new database and copies the rows of the database it replaces.
 */
object QuestPlayInterferer : DatabaseInterferer(Type.AFTER_STRUCTURE_CREATED, "quest_play_interferer", true) {

    /**
     * Maps each table name to the column definitions used as written in CREATE TABLE. A changed
     * definition here does not alter a table that already exists.
     */
    private val tables = mapOf(
        "quest_play" to "id INTEGER PRIMARY KEY AUTOINCREMENT, quest_id INTEGER, time_start INTEGER, time_end INTEGER, " +
                "password TEXT, diplom TEXT, synchronized INTEGER, score INTEGER",
        "quest_play_game" to "id INTEGER PRIMARY KEY AUTOINCREMENT, quest_id INTEGER, quest_play_id INTEGER, " +
                "quest_game_id INTEGER, score_tasks INTEGER, score_bonus INTEGER, tasks_skipped INTEGER, time_start INTEGER, " +
                "time_end INTEGER, task_completion TEXT, marker_shown INTEGER, tasks_solved INTEGER, score_game INTEGER, " +
                "game_discovered INTEGER"
    )

    override fun doInterfer(creator: DatabaseCreator) {
        tables.forEach { (table, columns) ->
            creator.database.execSQL("CREATE TABLE IF NOT EXISTS $table ($columns)")
            creator.previousDatabase?.copyRows(table, creator.database)
        }
    }

    private fun SQLiteDatabase.copyRows(table: String, target: SQLiteDatabase) {
        // A previous database without this table has nothing to copy for it.
        if (!hasTable(table)) return
        query(table, null, null, null, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                val values = ContentValues()
                // Non-null values are read and put as strings, relying on SQLite column affinity
                // to store numbers as numbers. Ids are copied too, so rows keep their ids.
                cursor.columnNames.forEachIndexed { i, name ->
                    if (cursor.isNull(i)) values.putNull(name) else values.put(name, cursor.getString(i))
                }
                // Android's insert returns -1 on a conflict instead of throwing, for example when
                // a row with the same id already exists.
                target.insert(table, null, values)
            }
        }
    }

    private fun SQLiteDatabase.hasTable(table: String): Boolean =
        rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(table)).use { it.count > 0 }
}
