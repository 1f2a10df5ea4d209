/*
 * Loads everything a quest diploma screen shows and hands it to subclass hooks. load runs on the
 * IO dispatcher and fetches the quest, its play record, its games with their tasks and the play
 * records of those games. It also fetches every game in the database and their play records, and
 * bundles all six results into a FullQuestResult. start passes load to blockScope under the fixed
 * tag "startLoad", while a direct load call runs every time. saveUserName and loadUserName write
 * and read the diploma field of the quest's play record.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.diploma

import kotlinx.coroutines.launch
import pl.norririo.coroutinedispatchers.DispatcherProvider
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestGameSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestPlaySqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.library.mvvm.architecture.functionBlock.LoggingFunctionBlock
import pl.norririo.library.mvvm.architecture.viewModel.BaseCoroutineViewModel
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * The default questRepository is built from the same questGameRepository instance, and both play
 * repositories use the QuestDatabaseManager object.
 */
abstract class BaseQuestDiplomaViewModel(
    private val questGameRepository: QuestGameRepository = QuestGameRepository(QuestTaskRepository(QuestTaskConverter())),
    private val questRepository: QuestRepository = QuestRepository(questGameRepository),
    private val questPlayRepository: QuestPlayRepository = QuestPlayRepository(QuestDatabaseManager),
    private val questPlayGameRepository: QuestPlayGameRepository = QuestPlayGameRepository(QuestDatabaseManager)
) : BaseCoroutineViewModel() {

    /**
     * Keeps the tag state for executeOnce, one instance per view model.
     */
    private val blockScope = LoggingFunctionBlock()

    fun start(questId: Int) {
        executeOnce("startLoad") {
            load(questId)
        }
    }

    fun load(questId: Int) {
        launch(DispatcherProvider.IO) {
            // All three hooks are called from this IO coroutine, so subclasses must switch threads
            // themselves before touching UI.
            onLoadingStarted()
            try {
                // The steps run one after another, and each play-game lookup needs the game list
                // produced just before it.
                val quest = loadQuest(questId)
                val questPlay = loadQuestPlay(questId)
                val questGameList = loadQuestGames(questId)
                val questPlayGameList = loadQuestPlayGames(questGameList)
                val totalQuestGameList = loadTotalQuestGames()
                val totalQuestPlayGameList = loadQuestPlayGames(totalQuestGameList)

                onLoadingSuccessful(
                    FullQuestResult(
                        quest ?: throw NullPointerException(),
                        questPlay ?: throw NullPointerException(),
                        questGameList,
                        questPlayGameList,
                        totalQuestGameList,
                        totalQuestPlayGameList
                    )
                )
            } catch (e: Throwable) {
                // Catching Throwable also catches coroutine cancellation, so cancelling this job
                // reports a failure.
                onLoadingFailed()
            }
        }
    }

    private fun loadQuest(questId: Int): Quest? {
        val builder = QuestSqlBuilder().withAll().filterById { FilterOption.EQ(it, questId) }

        return questRepository.simpleGetAndConvertItem(builder.buildSql())
    }

    private fun loadQuestPlay(questId: Int): QuestPlay? {
        val builder = QuestPlaySqlBuilder().withAll().filterByQuestId { FilterOption.EQ(it, questId) }

        return questPlayRepository.simpleGetAndConvertItem(builder.buildSql())
    }

    private fun loadQuestGames(questId: Int): List<QuestGame> {
        val builder = QuestGameSqlBuilder().withAll().filterByQuestId { FilterOption.EQ(it, questId) }

        // Tasks are fetched with one query per game, so 3 games cost 1 + 3 queries.
        return questGameRepository
            .simpleGetAndConvertItems(builder.buildSql())
            .map {
                // Fills in tasks on the converted objects themselves and returns the same
                // instances.
                it.tasks = questGameRepository.questTaskRepository.findTasksByGameId(it.id)
                return@map it
            }
    }

    private fun loadTotalQuestGames(): List<QuestGame> {
        // Has no filter, so this covers games of every quest, not just questId.
        val builder = QuestGameSqlBuilder().withAll()

        return questGameRepository
            .simpleGetAndConvertItems(builder.buildSql())
            .map {
                it.tasks = questGameRepository.questTaskRepository.findTasksByGameId(it.id)
                return@map it
            }
    }

    private fun loadQuestPlayGames(questGames: List<QuestGame>): List<QuestPlayGame> {
        // mapNotNull drops games that have no play record, so 5 games with 2 played give a 2-item
        // list whose positions no longer match the input.
        return questGames.mapNotNull { questPlayGameRepository.findQuestPlayGameByQuestGameId(it.id) }
    }

    fun saveUserName(name: String, questId: Int) {
        launch(DispatcherProvider.IO) {
            // Does nothing when the quest has no play record, and the caller gets no completion
            // signal.
            questPlayRepository.findQuestPlayByQuestId(questId)?.let {
                it.diploma = name
                questPlayRepository.updateQuestPlay(it)
            }
        }
    }

    suspend fun loadUserName(questId: Int) =
        questPlayRepository.findQuestPlayByQuestId(questId)?.diploma ?: ""


    /**
     * Public, so subclasses can guard their own steps under other tags.
     */
    fun executeOnce(tag: String, lambda: () -> Unit) {
        blockScope.executeOnce(tag, lambda)
    }

    /**
     * Hook called before any query runs, once per load call.
     */
    abstract fun onLoadingStarted()

    abstract fun onLoadingFailed()

    abstract fun onLoadingSuccessful(result: FullQuestResult)
}
