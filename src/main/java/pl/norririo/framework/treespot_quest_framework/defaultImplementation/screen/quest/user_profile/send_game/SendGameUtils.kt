/*
 * Shared helpers for sending games: a process-wide Boolean stream and the builder of the upload
 * payload. prepareQuestModel walks the quest's games, pairs each with its play history and
 * flattens the history's task results into the short-keyed API models.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.QuestGameSummary
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay

object SendGameUtils {

    val sendGameEmitter: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()

    fun observeSendGameEmitter(): Observable<Boolean> {
        // Subscribers first get false, then the subject's latest value if one was pushed, then
        // later values.
        return sendGameEmitter.startWith(false)
    }

    fun prepareQuestModel(questSummary: QuestGameSummary): QuestApiModel {
        val quest: Quest = questSummary.quest
        val questPlay: QuestPlay? = questSummary.questPlay
        val questGameHistoryList = questSummary.playGames

        // Falls back to "pl" when no current locale is set.
        val language = LanguageManager.currentLocale?.language ?: "pl"

        val games = mutableListOf<QuestGameApiModel>()
        // Games with no matching history are left out, and when several histories share a game id
        // only the first is used; a null games list gives an empty g.
        quest.games?.forEach { game ->
            questGameHistoryList.find { it.questGameId == game.id }?.let { history ->

                val taskModels = mutableListOf<QuestTaskApiModel>()
                // A null task list leaves the game with an empty t.
                history.loadTaskCompletion()?.forEach { task ->
                    taskModels.add(
                        QuestTaskApiModel(
                            tid = task.taskId,
                            a = task.answers,
                            so = if (task.isSolved) 1 else 0,
                            sk = if (task.skipped) 1 else 0
                        )
                    )
                }
                games.add(
                    QuestGameApiModel(
                        ts = history.timeStart.value,
                        g = game.id,
                        te = history.timeEnd.value,
                        h = history.hintUsed,
                        t = taskModels
                    )
                )
            }
        }
        // Without a play, both times are sent as 0 and the password is prepared from the quest's
        // own password.
        val timeStart = questPlay?.timeStart?.value ?: 0L
        val timeEnd = questPlay?.timeEnd?.value ?: 0L
        val password = questPlay?.password ?: QuestPasswordManager.preparePassword(quest.password)
        return QuestApiModel(
            ts = timeStart,
            te = timeEnd,
            lang = language,
            q = quest.id,
            p = password,
            g = games
        )
    }

}
