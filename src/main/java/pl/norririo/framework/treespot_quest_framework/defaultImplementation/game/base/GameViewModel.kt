/*
 * Builds a GameManager for one game off the main thread. The game's tasks are read through a
 * QuestTaskRepository made from the given converter, and the manager also gets the play repository
 * and helpUsed.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base

import androidx.lifecycle.ViewModel

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository

/** Loads a game's tasks and hands out the manager that plays them. */
open class GameViewModel : ViewModel() {
    /**
     * Read inside the callable, so the manager gets the value that holds when the Single is
     * subscribed, not when loadTasksAndInitialize is called.
     */
    var helpUsed = QuestPlayGame.HelpUsed.NO_HELP

    fun loadTasksAndInitialize(questGame: QuestGame, repository: QuestPlayGameRepository, converter: Converter<QuestTask>): Single<GameManager> =
        Single.fromCallable {
            GameManager(questGame, QuestTaskRepository(converter).findTasksByGameId(questGame.id), repository, helpUsed)
        }.subscribeOn(Schedulers.io())
}
