/*
 * Stores quiz play-game rows in the quest_play_game table and keeps a name for each game in shared
 * preferences. Writes and deletes go through databaseManager.currentDatabase.useDatabase.
 * saveQuestPlayGame wraps the insert in a Single that runs only when subscribed. Inserts fill
 * every column but set quest_id, quest_play_id, score_bonus and marker_shown to fixed values,
 * while updates rewrite six columns of the row matching the object's id. Lookups by quest game id
 * go through the inherited getAndConvertItem and the supplied converter, and block until a result
 * arrives.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import android.app.Activity

import io.reactivex.Single

import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.databaseUtils.insert
import pl.norririo.framework.core_database.databaseUtils.update
import pl.norririo.framework.core_database.extensions.removeTableName
import pl.norririo.framework.core_database.main.TreespotDatabaseHelper
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

class QuizPlayGameRepository(
        private val databaseManager: AbstractDatabaseManager,
        converter: Converter<QuestPlayGame> = QuestPlayGameConverter()
) : Repository<QuestPlayGame>(converter, databaseManager), PlayGameRepository {
    /**
     * Names live apart from the database, in a private preferences file, so they can be read or
     * set without any QuestPlayGame row. Each key joins the prefix, an underscore and the game id,
     * so game 7 uses the key "NAME__7".
     */
    companion object Memory {
        private const val MEMORY_NAME = "quiz_play_game_memory"
        /**
         * Resolved once, when the class is initialised, so BaseTreespotApplication.application
         * must already be available by then.
         */
        private val preferences = BaseTreespotApplication.application
                .getSharedPreferences(MEMORY_NAME, Activity.MODE_PRIVATE)
        private var KEY_PREFIX = "NAME_"

        fun saveName(name: String, questGameId: Int) {
            // apply() persists in the background, but the new value is visible to getName straight
            // away.
            preferences.edit().putString("${KEY_PREFIX}_$questGameId", name).apply()
        }

        fun getName(questGameId: Int): String {
            // A key that was never written and one that was cleared both yield an empty string.
            return preferences.getString("${KEY_PREFIX}_$questGameId", "") ?: ""
        }

        fun clearName(questGameId: Int) {
            // Stores an empty string rather than removing the key, so getName afterwards returns
            // the same as for a game that was never named.
            preferences.edit().putString("${KEY_PREFIX}_$questGameId", "").apply()
        }
    }

    /**
     * The row id returned by addQuestPlayGame is discarded, so subscribers get the same object they
     * passed in.
     */
    override fun saveQuestPlayGame(questPlayGame: QuestPlayGame): Single<QuestPlayGame> {
        // Nothing is inserted until a subscriber arrives, and every subscription inserts another
        // row.
        return Single.create<QuestPlayGame> { emitter ->
            databaseManager.currentDatabase.useDatabase { database ->
                addQuestPlayGame(questPlayGame, database)
                emitter.onSuccess(questPlayGame)
            }
        }
    }

    override fun removeQuestPlayGame(questPlayGame: QuestPlayGame) {
        // The qualified super call runs the body that PlayGameRepository provides for this
        // overload, not any version inherited from Repository.
        super<PlayGameRepository>.removeQuestPlayGame(questPlayGame)
    }

    /**
     * Whatever the object holds for quest_id, quest_play_id, score_bonus or marker_shown is
     * ignored: those columns get 0, 0, 0 and false. removeTableName turns each qualified name into
     * the bare column name the insert helper expects.
     */
    internal fun addQuestPlayGame(
            questPlayGame: QuestPlayGame,
            treespotDatabaseHelper: TreespotDatabaseHelper
    ): Long {
        return treespotDatabaseHelper
                .writableDatabase
                .insert(
                        "quest_play_game",
                        "quest_play_game.quest_game_id".removeTableName() to questPlayGame.questGameId,
                        "quest_play_game.quest_id".removeTableName() to 0,
                        "quest_play_game.quest_play_id".removeTableName() to 0,
                        "quest_play_game.score_bonus".removeTableName() to 0,
                        "quest_play_game.score_tasks".removeTableName() to questPlayGame.scoreTasks,
                        "quest_play_game.tasks_skipped".removeTableName() to questPlayGame.taskSkipped,
                        "quest_play_game.time_start".removeTableName() to questPlayGame.timeStart,
                        "quest_play_game.marker_shown".removeTableName() to false,
                        "quest_play_game.time_end".removeTableName() to questPlayGame.timeEnd,
                        "quest_play_game.task_completion".removeTableName() to questPlayGame.taskCompletion
                )
    }

    /**
     * Deletes by primary key with a bound argument. An id that matches no row deletes nothing.
     */
    override fun removeQuestPlayGame(id: Int) {
        databaseManager.currentDatabase.useDatabase { database ->
            database.writableDatabase.delete("quest_play_game", "id = ?", arrayOf(id.toString()))
        }
    }

    /**
     * Removes every row carrying this quest game id, which may be more than one.
     */
    override fun removeQuestPlayGameByQuestGameId(id: Int) {
        databaseManager.currentDatabase.useDatabase { database ->
            database.writableDatabase.delete("quest_play_game", "quest_game_id = ?", arrayOf(id.toString()))
        }
    }

    override fun updateQuestPlayGame(questPlayGame: QuestPlayGame) {
        // The row is picked by questPlayGame.id. If no row has that id, the update changes
        // nothing.
        databaseManager.currentDatabase.useDatabase {
            it.updateQuestPlayGameRow(questPlayGame)
        }
    }

    /**
     * Writes only these six columns, stripped of their table prefix. quest_id, quest_play_id,
     * score_bonus and marker_shown are left untouched.
     */
    private fun TreespotDatabaseHelper.updateQuestPlayGameRow(
            questPlayGame: QuestPlayGame
    ) {
        writableDatabase
                .update(
                        "quest_play_game",
                        "quest_play_game.quest_game_id".removeTableName() to questPlayGame.questGameId,
                        "quest_play_game.score_tasks".removeTableName() to questPlayGame.scoreTasks,
                        "quest_play_game.tasks_skipped".removeTableName() to questPlayGame.taskSkipped,
                        "quest_play_game.time_start".removeTableName() to questPlayGame.timeStart,
                        "quest_play_game.time_end".removeTableName() to questPlayGame.timeEnd,
                        "quest_play_game.task_completion".removeTableName() to questPlayGame.taskCompletion
                ).whereArgs("(id = {id})", "id" to questPlayGame.id).exec()
    }

    /**
     * The id is bound as a string parameter. blockingGet makes the caller wait until the query and
     * the conversion have finished.
     */
    override fun findQuestPlayGameByQuestGameId(id: Int): QuestPlayGame {
        return getAndConvertItem(
                RawSql(
                        "SELECT *" +
                                " FROM quest_play_game" +
                                " WHERE quest_play_game.quest_game_id = ?",
                        listOf(id.toString())
                )
        ).blockingGet()
    }

}
