/*
 * Base fragment that drives one game through a GameManager. onViewCreated embeds the task
 * fragment, wires its result callback and the action button, and starts loading the game from the
 * arguments. Once the view model delivers a manager, showTask, onTaskResult and onAction step
 * through the tasks until none is left. finishGame then writes the play on the io scheduler and
 * passes it to onGameFinished. Subclasses supply the layout, binder, view model and task fragment.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.binder.quiz.BaseQuizGameBinder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.TaskResult
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask.AbstractQuestTaskFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.getGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.library.view_utils_library.onClick

/**
 * Plays one game, the game its arguments carry: shows its tasks one by one in questTaskFragment,
 * the action button skipping a task or moving on after an answer, and writes the play at the end.
 */
abstract class AbstractGameFragment : AbstractPostFragment() {
    /**
     * The inflated layout must contain R.id.task_container, because the task fragment is placed
     * there.
     */
    abstract val layoutId: Int
    abstract val gameBinder: BaseQuizGameBinder
    abstract val gameViewModel: GameViewModel
    abstract val questTaskFragment: AbstractQuestTaskFragment

    var gameFinishedListener: (() -> Unit)? = null
    /**
     * Stays null until the view model delivers a manager. Every handler below returns early while
     * it is null.
     */
    var gameManager: GameManager? = null
        private set
    /** The play written when the game ended. */
    var playGame: QuestPlayGame? = null
        private set

    abstract fun onGameFinished(questPlayGame: QuestPlayGame, questGame: QuestGame)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // commitNow attaches the task fragment synchronously, so it is in place before any task is
        // shown to it.
        childFragmentManager.beginTransaction().replace(R.id.task_container, questTaskFragment).commitNow()
        questTaskFragment.resultListener = { solved, answers -> onTaskResult(solved, answers) }
        gameBinder.gameActionTextView?.onClick { onAction() }
        // A missing argument reads as ordinal 0. An ordinal outside HelpUsed's range throws.
        gameViewModel.helpUsed = QuestPlayGame.HelpUsed.values()[arguments?.getInt(HELP_USED) ?: 0]
        // Without a game argument nothing is loaded and gameManager stays null, so the action
        // button does nothing.
        arguments?.getGame()?.let { initializeGame(it) }
    }

    open fun initializeGame(questGame: QuestGame) {
        // Load errors are only printed. In that case no manager arrives and no task is shown.
        compositeDisposable.add(gameViewModel.loadTasksAndInitialize(questGame, QuestPlayGameRepository(QuestDatabaseManager), QuestTaskConverter())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onGameManagerReady(it) }, { it.printStackTrace() }))
    }

    fun onGameManagerReady(manager: GameManager) {
        gameManager = manager
        showTask()
    }

    private fun showTask() {
        val manager = gameManager ?: return
        // With no current task, as in a game with zero tasks, the game finishes straight away.
        val task = manager.currentTask ?: return finishGame()
        questTaskFragment.showTask(task)
        // Every newly shown task resets the button to the NORMAL state.
        gameBinder.bindActionButton(TaskResult.NORMAL)
    }

    private fun onTaskResult(solved: Boolean, answers: List<String>) {
        val manager = gameManager ?: return
        // GameManager ignores a second answer once the result is no longer NORMAL, so the button
        // keeps showing the first outcome.
        manager.answer(solved, answers)
        gameBinder.bindActionButton(manager.result)
    }

    private fun onAction() {
        val manager = gameManager ?: return
        // next records an unanswered task as skipped and returns false after the last task, which
        // ends the game.
        if (manager.next()) showTask() else finishGame()
    }

    private fun finishGame() {
        val manager = gameManager ?: return
        // finish reads and writes the database, blocking on the save, so it runs on the io
        // scheduler rather than the main thread.
        compositeDisposable.add(Single.fromCallable { manager.finish() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                playGame = it
                onGameFinished(it, manager.questGame)
            }, { it.printStackTrace() }))
    }

    companion object {
        /** The argument that names the help (QuestPlayGame.HelpUsed's ordinal) that led to the game. */
        const val HELP_USED = "helpUsed"
    }
}
