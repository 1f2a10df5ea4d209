/*
 * Loads one quest for a screen. loadQuest reads the quest and its games on the io scheduler and
 * posts them, with the player's play, to questLiveData, which both the quest page and the map
 * screen observe. Nothing is posted when no quest has the id, so observers keep their last value.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * A quest with its games and the player's play of it; a quest never played comes with a new,
 * unsaved play that has not started.
 */
open class AbstractQuestViewModel : BaseFilterViewModel() {
    protected val questPlayRepository = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())
    protected val questRepository = QuestRepository(QuestGameRepository(QuestTaskRepository(QuestTaskConverter())))

    /**
     * A new observer gets the last posted pair at once, and postValue keeps only the latest of
     * quick successive loads.
     */
    private val mutableQuestLiveData = MutableLiveData<Pair<Quest, QuestPlay?>>()
    val questLiveData: LiveData<Pair<Quest, QuestPlay?>> get() = mutableQuestLiveData

    fun loadQuest(questId: Int) {
        // Each call schedules a separate read; nothing here cancels or orders them against each
        // other.
        Schedulers.io().scheduleDirect {
            questRepository.simpleGetAndConvertItem(QuestSqlBuilder().withAll().filterById { FilterOption.EQ(it, questId) }.buildSql())?.let { quest ->
                quest.games = questRepository.questGameRepository.findGamesByQuestId(questId)
                // Whatever findOrCreateQuestPlay yields, the posted play from this class is never
                // null, though the LiveData type allows it.
                mutableQuestLiveData.postValue(quest to (questPlayRepository.findOrCreateQuestPlay(quest) ?: QuestPlay(questId = questId)))
            }
        }
    }
}
