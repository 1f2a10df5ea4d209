/*
 * Uploads saved quest games to the ranking service as a background task. doExecute takes either
 * one quest id from the extras or the stored set of games waiting to be sent. For each id it
 * builds a summary from repositories it creates itself, turns the summary into JSON with Gson, and
 * submits it with the token, waiting for each reply in turn. A successful submit drops the id from
 * the waiting list. A failed one reports an error tagged with the quest id, and the loop goes on.
 * Throttled progress goes to the receiver, and the emitter is signalled after the loop.
 */
package pl.norririo.framework.treespot_quest_framework.backgroundTasks

import android.os.Bundle

import com.google.gson.Gson

import pl.norririo.framework.core.taskSystem.BackgroundTask
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core.taskSystem.TaskState
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.QuestGameSummary
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.GamesPreferences
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.SendGameUtils
import pl.norririo.framework.treespot_quest_framework.extensions.questId
import pl.norririo.framework.treespot_quest_framework.network.RankingRepository
import pl.norririo.framework.treespot_quest_framework.network.model.SubmitResponse
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.library.mvvm.architecture.error.RequestFailure

/**
 * The token is sent with every submit. An empty token makes the task do nothing.
 */
class SendQuestsTask(private val extras: Bundle, private val token: String) : BackgroundTask(QuestTaskConstants.SEND_QUESTS_TASK, false, false, false, true) {

    companion object {
        /**
         * Key in the error state's customAttributes that holds the id of the quest whose submit
         * failed, so listeners can tell which game was rejected.
         */
        const val questIdToSynchronize = "questIdToSynchronize"
    }

    override fun doExecute(receiver: (TaskState) -> Unit, errorReceiver: (TaskServiceState.ERROR) -> Unit) {
        // A single quest id from the extras, otherwise all games still waiting to be sent
        val questsToSynchronize = extras.questId.takeIf { it != 0 }?.let { setOf(it.toString()) }
                ?: GamesPreferences().loadGamesToSend()

        val questTaskRepository = QuestTaskRepository(QuestTaskConverter())
        val questGameRepository = QuestGameRepository(questTaskRepository)
        val questRepository = QuestRepository(questGameRepository)
        val rankingRepository = RankingRepository()
        val questPlayRepository = QuestPlayRepository(QuestDatabaseManager, QuestPlayConverter())
        val questPlayGameRepository = QuestPlayGameRepository(QuestDatabaseManager, QuestPlayGameConverter())
        // Each call builds a new SummaryLoader, and all of them share the repositories created
        // above.
        val summaryLoader: (questId: Int) -> QuestGameSummary = { questId ->
            SummaryLoader(questRepository, questGameRepository, questTaskRepository, questPlayRepository, questPlayGameRepository).getSummary(questId)
        }

        // With no ids or no token, nothing is sent and the emitter is not signalled.
        if (questsToSynchronize.isNotEmpty() && token.isNotEmpty()) {

            var lastSent = -1

            questsToSynchronize.forEachIndexed { index, value ->
                val questId = value.toInt()
                val summary = summaryLoader.invoke(questId)

                val questModel = SendGameUtils.prepareQuestModel(summary)

                val gson = Gson()

                val questFileBody = gson.toJson(questModel)

                // blockingGet waits for this submit on the task's thread, so games are sent one
                // after another.
                val response: SubmitResponse = rankingRepository.saveGame(token, questFileBody).blockingGet()

                if (response.status == "OK") {
                    // Removes the id in the same string form in which it was stored.
                    GamesPreferences().removeGameToSend(value)
                } else {
                    // A failure response without a code is reported as 500.
                    val errorCode = response.code ?: 500
                    val errorState = TaskServiceState.ERROR(RequestFailure(IllegalStateException()), errorCode).also {
                        it.customAttributes[questIdToSynchronize] = questId
                    }
                    errorReceiver.invoke(errorState)
                }

                // Progress advances after every attempt, whether it succeeded or failed.
                val currentProgress = TaskState.calcProgress(index, questsToSynchronize.size)

                // Report progress only in steps of at least 4
                if (currentProgress - lastSent >= 4 || lastSent == -1) {
                    lastSent = currentProgress
                    receiver.invoke(sendingQuestsTask.copy(progress = currentProgress))
                }

            }

            // Signalled once after the loop, even if some submits failed.
            SendGameUtils.sendGameEmitter.onNext(true)
        }
    }

}
