/*
 * Converts cursor rows into quest entities. Each converter's one-argument convert creates the
 * entity from its id column (0 when absent) and passes it to the two-argument form. That form
 * overwrites only the fields whose columns are present and not NULL, so a query that selects fewer
 * columns can refill an existing entity without clearing the rest.
 */
package pl.norririo.framework.treespot_quest_framework.converter

import android.database.Cursor

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTaskType
import pl.norririo.library.units_library.time.Second

/**
 * The quest database's converters read each column by its name without the table, and leave the
 * entity's value where the query did not select the column or it is NULL.
 */
private inline fun <T> Cursor.read(column: String, get: Cursor.(Int) -> T): T? {
    // getColumnIndex returns -1 for a column the query did not select. Both that and a NULL value
    // yield null, so get only runs on a real value.
    val index = getColumnIndex(column)
    return if (index == -1 || isNull(index)) null else get(index)
}

private fun Cursor.int(column: String) = read(column) { getInt(it) }
private fun Cursor.long(column: String) = read(column) { getLong(it) }
private fun Cursor.double(column: String) = read(column) { getDouble(it) }
private fun Cursor.string(column: String) = read(column) { getString(it) }
/**
 * The text is parsed with a fixed pattern and the US locale. A string that does not match makes
 * SimpleDateFormat.parse throw ParseException instead of returning null.
 */
private fun Cursor.date(column: String): Date? =
    string(column)?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(it) }

class QuestConverter : Converter<Quest> {
    override fun convert(cursor: Cursor) = convert(cursor, Quest(cursor.int("id") ?: 0))

    override fun convert(cursor: Cursor, entity: Quest): Quest = entity.apply {
        cursor.string("name")?.let { name = it }
        cursor.string("description")?.let { description = it }
        cursor.string("password")?.let { password = it }
        cursor.double("latitude")?.let { latitude = it }
        cursor.double("longitude")?.let { longitude = it }
        cursor.double("distance")?.let { distance = it }
        cursor.int("duration")?.let { duration = it }
    }
}

class QuestGameConverter : Converter<QuestGame> {
    override fun convert(cursor: Cursor) = convert(cursor, QuestGame(cursor.int("id") ?: 0))

    override fun convert(cursor: Cursor, entity: QuestGame): QuestGame = entity.apply {
        cursor.int("quest_id")?.let { questId = it }
        cursor.string("name")?.let { name = it }
        cursor.double("latitude")?.let { latitude = it }
        cursor.double("longitude")?.let { longitude = it }
        cursor.int("score")?.let { score = it }
    }
}

class QuestLevelConverter : Converter<QuestLevel> {
    override fun convert(cursor: Cursor) = convert(cursor, QuestLevel(cursor.int("id") ?: 0))

    override fun convert(cursor: Cursor, entity: QuestLevel): QuestLevel = entity.apply {
        cursor.string("name")?.let { name = it }
        cursor.int("min_value")?.let { minValue = it }
    }
}

class QuestTaskConverter : Converter<QuestTask> {
    override fun convert(cursor: Cursor) = convert(cursor, QuestTask(cursor.int("id") ?: 0))

    override fun convert(cursor: Cursor, entity: QuestTask): QuestTask = entity.apply {
        cursor.int("quest_game_id")?.let { questGameId = it }
        // The type is stored as a number and mapped back through QuestTaskType.fromIndex.
        cursor.int("type")?.let { type = QuestTaskType.fromIndex(it) }
        // Any non-zero integer counts as true. For example, 1 or 2 gives true and 0 gives false.
        cursor.int("required")?.let { required = it != 0 }
        // Like the let form: a missing or NULL attachment keeps the entity's current value.
        attachment = cursor.string("attachment") ?: attachment
        cursor.string("data")?.let { data = it }
        cursor.string("text")?.let { text = it }
        dateModify = cursor.date("date_modify") ?: dateModify
        cursor.int("score")?.let { score = it }
    }
}

/** When quest is set, the quest takes the state of the play read. */
class QuestPlayConverter : Converter<QuestPlay> {
    /**
     * Set by the caller before converting. It is changed as a side effect of each convert.
     */
    var quest: Quest? = null

    override fun convert(cursor: Cursor) =
        convert(cursor, QuestPlay(id = cursor.int("id") ?: 0, questId = cursor.int("quest_id") ?: 0))

    override fun convert(cursor: Cursor, entity: QuestPlay): QuestPlay = entity.apply {
        cursor.long("time_start")?.let { timeStart = Second(it) }
        cursor.long("time_end")?.let { timeEnd = Second(it) }
        cursor.string("password")?.let { password = it }
        cursor.string("diplom")?.let { diploma = it }
        cursor.int("synchronized")?.let { synchronized = it != 0 }
        cursor.int("score")?.let { score = it }
        // Runs after the columns are applied, so the quest gets the state of the play as filled
        // from this row. With quest null, nothing changes.
        quest?.state = state
    }
}

class QuestPlayGameConverter : Converter<QuestPlayGame> {
    /**
     * Each of the four ids defaults to 0 when its column is absent or NULL.
     */
    override fun convert(cursor: Cursor) = convert(cursor, QuestPlayGame(
        id = cursor.int("id") ?: 0,
        questId = cursor.int("quest_id") ?: 0,
        questPlayId = cursor.int("quest_play_id") ?: 0,
        questGameId = cursor.int("quest_game_id") ?: 0
    ))

    override fun convert(cursor: Cursor, entity: QuestPlayGame): QuestPlayGame = entity.apply {
        cursor.int("score_tasks")?.let { scoreTasks = it }
        cursor.int("score_bonus")?.let { scoreBonus = it }
        cursor.int("tasks_skipped")?.let { taskSkipped = it }
        cursor.long("time_start")?.let { timeStart = Second(it) }
        cursor.long("time_end")?.let { timeEnd = Second(it) }
        cursor.string("task_completion")?.let { taskCompletion = it }
        cursor.int("marker_shown")?.let { markerShown = it != 0 }
        cursor.int("tasks_solved")?.let { tasksSolved = it }
        // score_game fills the play's total score, not scoreTasks.
        cursor.int("score_game")?.let { score = it }
        // The stored index is clamped to 0..2 before indexing HelpUsed. For example, 7 reads as
        // the entry at index 2, and -1 as the entry at index 0.
        cursor.int("game_discovered")?.let { helpUsed = QuestPlayGame.HelpUsed.values()[it.coerceIn(0, 2)] }
    }
}
