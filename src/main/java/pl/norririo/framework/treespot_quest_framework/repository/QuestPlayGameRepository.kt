/*
 * Stores the plays of games in the quest_play_game table through the given database manager. Each
 * write opens the current database with useDatabase and runs an insert, update or delete. The
 * lookup goes through Repository's simpleGetAndConvertItem with the converter. Insert and update
 * share the column list from columns(), so both write the same thirteen columns and leave out the
 * id.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import io.reactivex.Single

import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.databaseUtils.insert
import pl.norririo.framework.core_database.databaseUtils.update
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/** The plays of the games of quests, in quest_play_game. */
class QuestPlayGameRepository(
    private val databaseManager: AbstractDatabaseManager,
    converter: Converter<QuestPlayGame> = QuestPlayGameConverter()
) : Repository<QuestPlayGame>(converter, databaseManager), PlayGameRepository {

    /** Emits the play with the id of its new row. */
    override fun saveQuestPlayGame(questPlayGame: QuestPlayGame): Single<QuestPlayGame> = Single.fromCallable {
        // Nothing is written until the Single is subscribed, because fromCallable runs the insert
        // only then.
        databaseManager.currentDatabase.useDatabase {
            // The Long row id from the insert is narrowed to Int. copy makes a new play with that
            // id, and the play passed in keeps its old id.
            questPlayGame.copy(id = it.writableDatabase.insert("quest_play_game", *questPlayGame.columns()).toInt())
        }
    }

    override fun updateQuestPlayGame(questPlayGame: QuestPlayGame) {
        databaseManager.currentDatabase.useDatabase {
            // The {id} in the where text is filled from the named pair, so only the row whose id
            // equals the play's id gets all thirteen columns rewritten.
            it.writableDatabase.update("quest_play_game", *questPlayGame.columns())
                .whereArgs("(id = {id})", "id" to questPlayGame.id).exec()
        }
    }

    override fun removeQuestPlayGame(id: Int) {
        databaseManager.currentDatabase.useDatabase {
            // The id is passed as a bound argument rather than placed into the SQL text.
            it.writableDatabase.delete("quest_play_game", "id = ?", arrayOf(id.toString()))
        }
    }

    override fun removeQuestPlayGameByQuestGameId(id: Int) {
        databaseManager.currentDatabase.useDatabase {
            // Removes every play of that game, not a single play.
            it.writableDatabase.delete("quest_play_game", "quest_game_id = ?", arrayOf(id.toString()))
        }
    }

    /**
     * Looks up by quest_game_id, not by the play's own id, with the game id bound as a string
     * argument.
     */
    override fun findQuestPlayGameByQuestGameId(id: Int): QuestPlayGame? = simpleGetAndConvertItem(
        RawSql("SELECT * FROM quest_play_game WHERE quest_play_game.quest_game_id = ?", listOf(id.toString()))
    )

    /**
     * helpUsed is stored as its ordinal under game_discovered, so reordering HelpUsed changes what
     * saved rows mean. The score is stored under score_game.
     */
    private fun QuestPlayGame.columns() = arrayOf(
        "quest_id" to questId,
        "quest_play_id" to questPlayId,
        "quest_game_id" to questGameId,
        "score_tasks" to scoreTasks,
        "score_bonus" to scoreBonus,
        "tasks_skipped" to taskSkipped,
        "time_start" to timeStart.value,
        "time_end" to timeEnd.value,
        "task_completion" to taskCompletion,
        "marker_shown" to markerShown,
        "tasks_solved" to tasksSolved,
        "score_game" to score,
        "game_discovered" to helpUsed.ordinal
    )
}
