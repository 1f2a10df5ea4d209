/*
 * Turns quest ids into summaries. loadQuest pushes an id into a subject, and
 * getQuestWithPlayEmitter maps each id through the SummaryLoader on the io scheduler.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary

import androidx.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.backgroundTasks.SummaryLoader
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository

/** A finished quest's summary, read again on each loadQuest. */
abstract class AbstractQuestSummaryViewModel : ViewModel() {
    /**
     * A BehaviorSubject replays the latest id to a new subscriber, so subscribing after loadQuest
     * still yields that quest's summary.
     */
    private val questIds = BehaviorSubject.create<Int>()
    /**
     * Built on first use, which happens inside the mapping on the io scheduler, so the
     * repositories are created off the main thread.
     */
    private val loader by lazy {
        val tasks = QuestTaskRepository(QuestTaskConverter())
        val games = QuestGameRepository(tasks)
        SummaryLoader(QuestRepository(games), games, tasks, QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter()),
            QuestPlayGameRepository(QuestDatabaseManager))
    }

    fun loadQuest(questId: Int) = questIds.onNext(questId)

    /**
     * Each subscriber runs its own loads; an exception from getSummary ends that subscriber's
     * stream.
     */
    fun getQuestWithPlayEmitter(): Observable<QuestGameSummary> =
        questIds.observeOn(Schedulers.io()).map { loader.getSummary(it) }
}
