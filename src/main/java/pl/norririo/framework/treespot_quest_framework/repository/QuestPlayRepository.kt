/*
 * Stores and reads rows of the quest_play table through the database manager's current database,
 * turning selected rows into QuestPlay objects with a QuestPlayConverter. Writes map each
 * QuestPlay field to its column with insert or update helpers, and deletes match either the play
 * id or the quest id. Every write also posts true to one change LiveData kept in the companion
 * object, so all instances share it and observers learn of writes made through any of them.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Single

import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.databaseUtils.insert
import pl.norririo.framework.core_database.databaseUtils.update
import pl.norririo.framework.core_database.extensions.removeTableName
import pl.norririo.framework.core_database.main.TreespotDatabaseHelper
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

class QuestPlayRepository(
    private val databaseManager: AbstractDatabaseManager,
    private val questPlayConverter: QuestPlayConverter = QuestPlayConverter()
) : Repository<QuestPlay>(questPlayConverter, databaseManager), PlayRepository {

    /**
     * Relay that turns each SqlBuilder it receives into the list of QuestPlay objects selected by
     * the SQL that builder produces.
     */
    val questPlayListCreator: BiRxRelay<SqlBuilder, List<QuestPlay>> =
        BiRxRelay(outputCreator = { sql: SqlBuilder -> simpleGetAndConvertItems(sql.buildSql()) })

    override fun saveQuestPlay(questPlay: QuestPlay): Single<QuestPlay> {
        // Nothing is inserted until the Single is subscribed. It emits the play with its new row id.
        return Single.create<QuestPlay> { emitter ->
            databaseManager.currentDatabase.useDatabase { database ->
                emitter.onSuccess(questPlay.copy(id = addQuestPlay(questPlay, database).toInt()))
            }
            // The change flag is posted only after the row has been written and emitted, and
            // postValue allows this from a background thread.
            mutableChangesLiveData.postValue(true)
        }
    }

    /**
     * Unlike saveQuestPlay, this writes straight away rather than on subscription, posts the
     * change flag before the insert instead of after it, and discards the new row id.
     */
    fun save(questPlay: QuestPlay) {
        mutableChangesLiveData.postValue(true)
        databaseManager.currentDatabase.useDatabase { database -> addQuestPlay(questPlay, database) }
    }

    /**
     * Fills every data column from the play and leaves the id to the database. It returns the id
     * reported by the insert helper, which saveQuestPlay narrows to Int.
     */
    private fun addQuestPlay(questPlay: QuestPlay, database: TreespotDatabaseHelper): Long {
        val questPlayId = database.writableDatabase.insert(
            "quest_play",
            "quest_play.quest_id".removeTableName() to questPlay.questId,
            "quest_play.time_start".removeTableName() to questPlay.timeStart.value,
            "quest_play.time_end".removeTableName() to questPlay.timeEnd.value,
            "quest_play.password".removeTableName() to questPlay.password,
            "quest_play.diplom".removeTableName() to questPlay.diploma,
            "quest_play.synchronized".removeTableName() to questPlay.synchronized,
            "quest_play.score".removeTableName() to questPlay.score
        )
        return questPlayId
    }

    /**
     * Deletes by primary key through a bound argument, and the change flag is posted even when no
     * row matched.
     */
    override fun removeQuestPlay(id: Int) {
        databaseManager.currentDatabase.useDatabase { database ->
            database.writableDatabase.delete(
                "quest_play",
                "quest_play.id".removeTableName() + " = ?",
                arrayOf(id.toString())
            )
        }
        mutableChangesLiveData.postValue(true)
    }

    /**
     * Removes every row whose quest_id matches, which may be none or several, and then posts the
     * change flag either way.
     */
    override fun removeQuestPlayByQuestId(id: Int) {
        databaseManager.currentDatabase.useDatabase { database ->
            database.writableDatabase.delete(
                "quest_play",
                "quest_play.quest_id".removeTableName() + " = ?",
                arrayOf(id.toString())
            )
        }
        mutableChangesLiveData.postValue(true)
    }

    override fun updateQuestPlay(questPlay: QuestPlay) {
        databaseManager.currentDatabase.useDatabase { database -> updateQuestPlayRow(database, questPlay) }
        mutableChangesLiveData.postValue(true)
    }

    /**
     * Rewrites all seven data columns of the row whose id equals questPlay.id, binding the named
     * {id} placeholder from the pair. If no row has that id, nothing changes.
     */
    private fun updateQuestPlayRow(database: TreespotDatabaseHelper, questPlay: QuestPlay) {
        database.writableDatabase.update(
            "quest_play",
            "quest_play.quest_id".removeTableName() to questPlay.questId,
            "quest_play.time_start".removeTableName() to questPlay.timeStart.value,
            "quest_play.time_end".removeTableName() to questPlay.timeEnd.value,
            "quest_play.password".removeTableName() to questPlay.password,
            "quest_play.diplom".removeTableName() to questPlay.diploma,
            "quest_play.synchronized".removeTableName() to questPlay.synchronized,
            "quest_play.score".removeTableName() to questPlay.score
        ).whereArgs("(" + "quest_play.id".removeTableName() + " = {id})", "id" to questPlay.id).exec()
    }

    override fun findOrCreateQuestPlay(quest: Quest): QuestPlay? {
        // The converter keeps state, so the quest is set before the query to let the conversion
        // that follows use it. The field stays set until the next find call replaces it.
        questPlayConverter.quest = quest
        return simpleGetAndConvertItem(
            RawSql("SELECT * FROM quest_play WHERE quest_play.quest_id = ?", listOf(quest.id.toString()))
        )
    }

    override fun findQuestPlayByQuestId(id: Int): QuestPlay? {
        // Clears any quest left by findOrCreateQuestPlay, so this conversion does not reuse a
        // quest from an earlier call.
        questPlayConverter.quest = null
        return simpleGetAndConvertItem(
            RawSql("SELECT * FROM quest_play WHERE quest_play.quest_id = ?", listOf(id.toString()))
        )
    }

    /**
     * Returns the shared change flag typed as read-only LiveData; it is posted on writes from any
     * repository instance.
     */
    override fun observeQuestChanges(): LiveData<Boolean> {
        return mutableChangesLiveData
    }

    companion object {
        private val mutableChangesLiveData = MutableLiveData<Boolean>()
    }

}
