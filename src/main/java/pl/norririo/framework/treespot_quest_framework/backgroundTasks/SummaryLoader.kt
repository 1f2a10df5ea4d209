/*
 * Builds a quest's summary from the five repositories passed in. getSummary reads the quest with
 * all its columns, then attaches its games. It then looks up the quest's play and each game's play
 * by id.
 */
package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.QuestGameSummary
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** Reads a quest's summary: the quest with its games and tasks, its play and its games' plays. */
class SummaryLoader(
    private val questRepository: QuestRepository,
    private val questGameRepository: QuestGameRepository,
    private val questTaskRepository: QuestTaskRepository,
    private val questPlayRepository: QuestPlayRepository,
    private val questPlayGameRepository: QuestPlayGameRepository
) {
    fun getSummary(questId: Int): QuestGameSummary {
        // A quest that does not exist throws instead of producing a partial summary.
        // SendQuestsTask calls this for each pending id without catching, so one missing quest
        // ends that run.
        val quest = questRepository.simpleGetAndConvertItem(QuestSqlBuilder().withAll().filterById { FilterOption.EQ(it, questId) }.buildSql())
            ?: throw IllegalArgumentException("No quest $questId")
        // The games are set on the quest before the plays are looked up, because the plays are
        // found by these games' ids.
        quest.games = questGameRepository.findGamesByQuestId(questId)
        // mapNotNull drops games that have no play, so the list of played games can be shorter
        // than the quest's games. The quest's play itself may be null.
        return QuestGameSummary(quest, questPlayRepository.findQuestPlayByQuestId(questId),
            quest.games.orEmpty().mapNotNull { questPlayGameRepository.findQuestPlayGameByQuestGameId(it.id) })
    }
}
