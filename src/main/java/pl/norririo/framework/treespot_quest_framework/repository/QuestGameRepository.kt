/*
 * Reads quest games from the quest database with SQL built by QuestGameSqlBuilder, then fills each
 * game's tasks through questTaskRepository. A quest with n games takes one game query plus n
 * findTasksByGameId calls.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestGameSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestGameConverter
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** The games of quests, each with its tasks through questTaskRepository. */
class QuestGameRepository(val questTaskRepository: QuestTaskRepository) :
    Repository<QuestGame>(QuestGameConverter(), QuestDatabaseManager) {

    /**
     * When no row has the id, the result is null and no task lookup runs, because also runs only
     * on a game that was found. Otherwise the tasks list is replaced with whatever
     * findTasksByGameId returns for that game's id.
     */
    fun findQuestGameById(id: Int): QuestGame? =
        simpleGetAndConvertItem(QuestGameSqlBuilder().withAll().filterById { FilterOption.EQ(it, id) }.buildSql())
            ?.also { it.tasks = questTaskRepository.findTasksByGameId(it.id) }

    /** The quest's games in their order, each with its tasks. */
    fun findGamesByQuestId(questId: Int): List<QuestGame> =
        simpleGetAndConvertItems(QuestGameSqlBuilder().withAll().filterByQuestId { FilterOption.EQ(it, questId) }.buildSql())
            .onEach { it.tasks = questTaskRepository.findTasksByGameId(it.id) }
}
