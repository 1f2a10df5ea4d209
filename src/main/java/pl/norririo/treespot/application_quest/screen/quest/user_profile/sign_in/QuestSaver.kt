/*
 * Writes downloaded quest progress into the local database. For each quest model, convertAndSave
 * first updates or inserts a QuestPlay, then uses that play's id to update or insert one
 * QuestPlayGame per game. Scores are rebuilt from task and game scores looked up in the game
 * repository, not taken from the model. Inserts are waited on with blockingGet, so the insert
 * paths block the calling thread.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.sign_in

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

class QuestSaver(
    private val playRepository: QuestPlayRepository = QuestPlayRepository(
        QuestDatabaseManager,
        QuestPlayConverter()
    ),
    private val playGameRepository: QuestPlayGameRepository = QuestPlayGameRepository(
        QuestDatabaseManager,
        QuestPlayGameConverter()
    ),
    private val gameRepository: QuestGameRepository = QuestGameRepository(
        QuestTaskRepository(
            QuestTaskConverter()
        )
    )
) {
    /**
     * Order matters: the play must be written first because every game row stores the play id
     * returned for it.
     */
    fun convertAndSave(questModels: List<QuestModel>) {
        questModels.forEach { questModel ->
            val questPlayId = updateQuestPlayDb(questModel)
            questModel.games.forEach { questGameModel ->
                updateQuestPlayGameDb(questModel.questId, questPlayId, questGameModel)
            }
        }
    }

    private fun createQuestPlayGame(
        playGameId: Int,
        questId: Int,
        playId: Int,
        questGameModel: QuestGameModel
    ): QuestPlayGame {
        val allTasks = gameRepository.questTaskRepository.findTasksByGameId(questGameModel.gameId)
        // Serializes each task's completion map, in task order, into one JSON array string.
        val taskCompletion =
            Gson().toJson(
                questGameModel.tasks.map { it.completion },
                object : TypeToken<List<Map<String, Any>>>() {}.type
            )

        val skipped = questGameModel.tasks.filter { it.isSkipped }.size
        val solved = questGameModel.tasks.filter { it.isSolved }.size
        // Only solved tasks count, priced by matching task id. For example, solved tasks worth 5
        // and 3 give 8. A solved task missing from allTasks adds 0.
        val taskScore = questGameModel.tasks.filter { it.isSolved }.sumBy { questTaskModel ->
            allTasks.find { it.id == questTaskModel.taskId }?.score ?: 0
        }
        val gameScore = calculateGameScore(questGameModel)
        // helpUsed comes from hints minus skipped tasks. For example, 3 hints with 1 skip gives 2,
        // which maps to MOVE_TO_GAME. orderNumber is always stored as 0.
        return QuestPlayGame(
            playGameId = playGameId,
            questId = questId,
            playId = playId,
            gameId = questGameModel.gameId,
            taskScore = taskScore,
            skippedTaskCount = skipped,
            startTime = questGameModel.startTime,
            endTime = questGameModel.endTime,
            taskCompletion = taskCompletion,
            helpUsed = (toHelpUsed(questGameModel.hintUsed - skipped)),
            hintWasUsed = (questGameModel.hintUsed >= 1),
            orderNumber = 0,
            solvedTaskCount = solved,
            score = gameScore
        )
    }

    /**
     * The play score is the sum of each game's calculateGameScore, so it agrees with the scores
     * stored on the game rows.
     */
    private fun createQuestPlay(questPlayId: Int, questModel: QuestModel): QuestPlay {
        return QuestPlay(
            id = questPlayId,
            questId = questModel.questId,
            score = questModel.games.sumBy { calculateGameScore(it) },
            startTime = questModel.startTime,
            endTime = questModel.endTime,
            password = questModel.password
        )
    }

    private fun calculateGameScore(questGameModel: QuestGameModel): Int {
        // A game not found locally gives no bonus. With solved tasks worth 8 and a game score of
        // 10, the result is 18 without help and 8 with help.
        val game = gameRepository.findQuestGameById(questGameModel.gameId)
        val allTasks = gameRepository.questTaskRepository.findTasksByGameId(questGameModel.gameId)
        return questGameModel.tasks
            .filter { it.isSolved }
            .sumBy { task ->
                allTasks.find { it.id == task.taskId }?.score ?: 0
            }.let { score ->
                // The game's own score is only granted when no help was used
                if (!questGameModel.wasHelpUsed()) {
                    score + (game?.score ?: 0)
                } else {
                    score
                }
            }
    }

    /**
     * Any value other than 0, 1 or 2, including negatives, falls back to NO_HELP.
     */
    private fun toHelpUsed(helpUse: Int): QuestPlayGame.HelpUsed {
        return when (helpUse) {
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
        // The existing row is found by game id alone. A row with id 0 is treated as unsaved, so it
        // goes to the insert branch.
        val questPlayGame =
            playGameRepository.findQuestPlayGameByQuestGameId(questGameModel.gameId)
        if (questPlayGame != null && questPlayGame.id != 0) {
            val updatedQuestPlayGame = createQuestPlayGame(
                playGameId = questPlayGame.id,
                questId = questId,
                playId = questPlayId,
                questGameModel = questGameModel
            )
            playGameRepository.updateQuestPlayGame(questPlayGame = updatedQuestPlayGame)
        } else {
            val updatedQuestPlayGame = createQuestPlayGame(
                playGameId = 0,
                questId = questId,
                playId = questPlayId,
                questGameModel = questGameModel
            )
            // Blocks until the insert finishes before the next game is handled.
            playGameRepository.saveQuestPlayGame(
                questPlayGame = updatedQuestPlayGame
            ).blockingGet()
        }
    }

    /**
     * Returns the play id that the game rows link to. An existing row keeps its id, and a new
     * row's id is read from the saved result.
     */
    private fun updateQuestPlayDb(questModel: QuestModel): Int {
        val questPlay = playRepository.findQuestPlayByQuestId(questModel.questId)
        return if (questPlay != null && questPlay.id != 0) {
            playRepository.updateQuestPlay(
                questPlay = createQuestPlay(questPlay.id, questModel)
            )
            questPlay.id
        } else {
            playRepository.saveQuestPlay(
                questPlay = createQuestPlay(0, questModel)
            ).blockingGet().id
        }
    }
}
