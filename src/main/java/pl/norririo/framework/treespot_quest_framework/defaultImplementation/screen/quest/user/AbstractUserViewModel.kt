/*
 * Provides the quest level list stream and per-quest play states to the user info screen. Level
 * queries are pushed into the repository's questLevelListCreator relay. The lazily built emitter
 * is created by the repository from that creator and from a subject that takes custom level lists.
 * loadQuests reads quests and attaches each quest's play state. onDatabaseChange pushes the latest
 * level queries again so that subscribers see fresh data.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestLevelSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestLevelRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository

abstract class AbstractUserViewModel : TitledViewModel() {

    /**
     * The repositories are open so that subclasses can substitute their own sources.
     */
    open val repository = QuestLevelRepository()
    open val questRepository = QuestRepository(QuestGameRepository(QuestTaskRepository(QuestTaskConverter())))
    open val questPlayRepository = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())

    /**
     * A BehaviorSubject keeps the latest custom list and hands it to each new subscriber.
     */
    private val questLevelSubject: BehaviorSubject<ListScreenModel<QuestLevel>> = BehaviorSubject.create()

    /**
     * The lazy initializer builds a single emitter, so every caller shares the same Observable.
     */
    val questLevelListModelEmitter: Observable<out ListScreenModel<QuestLevel>> by lazy {
        repository.createQuestLevelListModelEmitter(
            questLevelSubject,
        )
    }


    open fun putCustomQuestLevels(questLevelListModel: ListScreenModel<QuestLevel>) {
        questLevelSubject.onNext(questLevelListModel)
    }

    /**
     * The default query selects all levels. The returned emitter is the same shared instance as
     * questLevelListModelEmitter.
     */
    open fun loadQuestLevels(questLevelSqlBuilder: QuestLevelSqlBuilder = QuestLevelSqlBuilder()
        .withAll()): Observable<out ListScreenModel<QuestLevel>> {
        repository.questLevelListCreator.pushToRelay(questLevelSqlBuilder)
        return questLevelListModelEmitter
    }

    /**
     * The return type is nullable so that overrides can return null; the fragment treats null as
     * an empty list.
     */
    open fun loadQuests(): Single<List<QuestStateInfo>>? {
        return questRepository.getAndConvertItems(QuestSqlBuilder()
            .withPassword()
            .buildSql()).map { quests ->
            quests.map { item ->
                val questPlay = questPlayRepository.findQuestPlayByQuestId(item.id)
                QuestStateInfo(item,
                    questPlay?.state ?: QuestPlay.QuestState.NOT_STARTED)
            }
        }
    }

    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // take(1) reads the current query once and pushes it again, so this subscription does not
        // react to its own push.
        compositeDisposable.add(repository.questLevelListCreator.subject.take(1).subscribe {
            repository.questLevelListCreator.pushToRelay(it)
        })
        // The same replay is done for the single-level creator.
        compositeDisposable.add(repository.questLevelCreator.subject.take(1).subscribe {
            repository.questLevelCreator.pushToRelay(it)
        })
    }

}
