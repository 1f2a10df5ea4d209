/*
 * Writes downloaded quest progress into the local quest database, creating or updating one
 * QuestPlay per quest and one QuestPlayGame per game. convertAndSave drives the work. It saves the
 * play first, because each game row needs that play's id, and then saves every game of the quest.
 * Scores are the sums of task scores looked up through gameRepository, and a game's own score is
 * added only when no help was used. Inserts are waited on with blockingGet, so they complete on
 * the calling thread before the next step.
 */
package pl.norririo.framework.treespot_quest_framework.saver

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestGameModel
import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestModel
import pl.norririo.framework.treespot_quest_user_account.signIn.model.QuestSaver

/**
 * The defaults build repositories backed by QuestDatabaseManager. Passing other repositories
 * changes where plays, games and task scores are read and written.
 */
class DatabaseQuestSaver(
        private val playRepository: QuestPlayRepository = QuestPlayRepository(
                databaseManager = QuestDatabaseManager,
                questPlayConverter = QuestPlayConverter()
        ),
        private val playGameRepository: QuestPlayGameRepository = QuestPlayGameRepository(
                databaseManager = QuestDatabaseManager,
                converter = QuestPlayGameConverter()
        ),
        private val gameRepository: QuestGameRepository = QuestGameRepository(
                questTaskRepository = QuestTaskRepository(
                        QuestTaskConverter()
                )
        )
) : QuestSaver {
    /**
     * Quests are handled one after another, and a quest's games are handled only after its play
     * has been saved and its id is known.
     */
    override fun convertAndSave(questModels: List<QuestModel>) {
        questModels.forEach { questModel ->
            val questPlayId = updateQuestPlayDb(questModel)
            questModel.games.forEach { questGameModel ->
                updateQuestPlayGameDb(
                        questId = questModel.questId,
                        questPlayId = questPlayId,
                        questGameModel = questGameModel
                )
            }
        }
    }

    private fun createQuestPlayGame(
            id: Int,
            questId: Int,
            questPlayId: Int,
            questGameModel: QuestGameModel
    ): QuestPlayGame {
        // These are the task scores for this game. A solved task whose id is not in this list
        // scores 0.
        val gameTaskList = gameRepository.questTaskRepository.findTasksByGameId(questGameModel.gameId)
        // Each task's completion map goes into one JSON array, in task order, which is stored as
        // taskCompletion. The TypeToken gives Gson the list-of-maps type to serialise against.
        val json = Gson().toJson(
                questGameModel.tasks.map { it.completion },
                object : TypeToken<List<Map<String, Any>>>() {}.type
        )
        val skippedTasks = questGameModel.tasks.filter { it.isSkipped }.size
        val solvedTasks = questGameModel.tasks.filter { it.isSolved }.size
        // For example, solved tasks worth 5 and 3 plus one solved task with an unknown id give 8.
        // This is the same sum calculateGameScore starts from before it may add the game's own
        // score.
        val score = questGameModel.tasks.filter { it.isSolved }.sumBy { taskModel ->
            gameTaskList.firstOrNull { gameTask -> gameTask.id == taskModel.taskId }?.score ?: 0
        }

        val gameScore = calculateGameScore(questGameModel = questGameModel)

        // helpUsed maps hintUsed minus skipped tasks, so 3 hints with 1 skip gives 2, which is
        // MOVE_TO_GAME. markerShown is true after any hint at all, and scoreBonus is always 0.
        return QuestPlayGame(
                id = id,
                questId = questId,
                questPlayId = questPlayId,
                questGameId = questGameModel.gameId,
                scoreTasks = score,
                taskSkipped = skippedTasks,
                timeStart = questGameModel.startTime,
                timeEnd = questGameModel.endTime,
                scoreBonus = 0,
                taskCompletion = json,
                helpUsed = (questGameModel.hintUsed - skippedTasks).toHelpUsed(),
                markerShown = questGameModel.hintUsed >= 1,
                tasksSolved = solvedTasks,
                score = gameScore
        )
    }

    private fun createQuestPlay(
            id: Int,
            questModel: QuestModel
    ): QuestPlay {
        // The play score is the sum of calculateGameScore over all games, so each game and its
        // tasks are looked up again for every call.
        return QuestPlay(
                id = id,
                questId = questModel.questId,
                timeStart = questModel.startTime,
                timeEnd = questModel.endTime,
                password = questModel.password,
                score = questModel.games.sumBy { calculateGameScore(it) }
        )
    }

    private fun calculateGameScore(
            questGameModel: QuestGameModel
    ): Int {
        // A game that is not found adds no bonus.
        val game = gameRepository.findQuestGameById(questGameModel.gameId)
        val gameTaskList = gameRepository.questTaskRepository.findTasksByGameId(questGameModel.gameId)
        val score = questGameModel.tasks.filter { it.isSolved }.sumBy { taskModel ->
            gameTaskList.firstOrNull { gameTask -> gameTask.id == taskModel.taskId }?.score ?: 0
        }

        // For example, solved tasks worth 8 and a game score of 10 give 18 without help and 8 with
        // help.
        return if (!questGameModel.wasHelpUsed()) score + (game?.score ?: 0) else score
    }

    private fun Int.toHelpUsed(): QuestPlayGame.HelpUsed {
        // Any other value, including a negative one when skips outnumber hints, falls back to
        // NO_HELP.
        return when (this) {
            0 -> QuestPlayGame.HelpUsed.NO_HELP
            1 -> QuestPlayGame.HelpUsed.SHOW_MARKER
            2 -> QuestPlayGame.HelpUsed.MOVE_TO_GAME
            else -> QuestPlayGame.HelpUsed.NO_HELP
        }
    }

    private fun updateQuestPlayGameDb(
            questId: Int,
            questPlayId: Int,
            questGameModel: QuestGameModel
    ) {
        // The existing row is matched only by quest game id, not by play id.
        val questPlayGame = playGameRepository.findQuestPlayGameByQuestGameId(
                id = questGameModel.gameId
        )
        // A null result or an id of 0 means there is no stored row, so a new one is inserted with
        // id 0. blockingGet makes the insert finish before the next game is handled.
        if (questPlayGame == null || questPlayGame.id == 0)
            playGameRepository.saveQuestPlayGame(
                    createQuestPlayGame(
                            id = 0,
                            questPlayId = questPlayId,
                            questId = questId,
                            questGameModel = questGameModel
                    )
            ).blockingGet()
        else playGameRepository.updateQuestPlayGame(
                createQuestPlayGame(
                        id = questPlayGame.id,
                        questPlayId = questPlayId,
                        questId = questId,
                        questGameModel = questGameModel
                )
        )
    }

    /**
     * Returns the play id that this quest's games are linked to. For a new play it is the id on
     * the object emitted by saveQuestPlay, and for an existing play it is the stored id.
     */
    private fun updateQuestPlayDb(questModel: QuestModel): Int {
        val questPlay = playRepository.findQuestPlayByQuestId(questModel.questId)
        if (questPlay == null || questPlay.id == 0)
            return playRepository.saveQuestPlay(
                    createQuestPlay(id = 0, questModel = questModel)
            ).blockingGet().id
        else {
            playRepository.updateQuestPlay(
                    createQuestPlay(id = questPlay.id, questModel = questModel)
            )
            return questPlay.id
        }
    }
}
