/*
 * Extends the shared quest view model with a reset that wipes a quest's saved progress and loads
 * the quest again. Coroutines run in a scope tied to this view model's job on the main dispatcher,
 * and the reset switches to the IO dispatcher. Clearing the view model cancels the job, which also
 * stops any reset still in progress.
 */
package pl.norririo.treespot.application_quest.screen.quest

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestGameSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class QuestViewModel : AbstractQuestViewModel(), CoroutineScope {

    /**
     * Parent of every coroutine launched here; cancelling it stops all unfinished work at once.
     */
    private val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext = job + DispatcherProvider.main


    /**
     * First deletes the quest play, then the play record of each game in the quest, and only then
     * reloads, so loadQuest sees no old progress. For example, a quest with games 4 and 7 has the
     * play games for 4 and 7 removed before loading.
     */
    fun resetQuest(questId: Int) {
        // here remove all play data and start loading quest from beginning
        launch(DispatcherProvider.IO) {

            // remove quest play
            questPlayRepository.removeQuestPlayByQuestId(questId)

            // then for each game inside quest remove quest play game
            val repository: QuestPlayGameRepository = QuestPlayGameRepository(QuestDatabaseManager, QuestPlayGameConverter())
            // Builds a query for the games whose quest id equals questId; the game repository runs
            // the query and converts the rows into games.
            QuestGameSqlBuilder().filterByQuestId { FilterOption.EQ(it, questId) }
                    .let {
                        QuestGameRepository(QuestTaskRepository(QuestTaskConverter()))
                                .run {
                                    simpleGetAndConvertItems(it.buildSql())
                                }
                                .let {
                                    it.forEach {
                                        repository.removeQuestPlayGameByQuestGameId(it.id)
                                    }

                                }
                    }
            // load again quest
            loadQuest(questId)
        }
    }

    /**
     * The job is cancelled before the superclass clears, so no launched block outlives the view
     * model.
     */
    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }
}
