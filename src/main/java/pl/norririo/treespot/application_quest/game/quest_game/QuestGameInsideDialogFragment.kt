/*
 * Runs a quiz-style game inside a dialog, using the framework base fragment for lifecycle and
 * flow, with the binder, view model and task fragment chosen here. initializeGame asks the view
 * model to load the game's tasks through a play repository and a task converter. It then observes
 * the result on the main thread and passes the ready game manager to onGameManagerReady. The
 * subscription is held in compositeDisposable, and completion is reported outward only through
 * gameFinishedListener.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.binder.quiz.BaseQuizGameBinder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.AbstractGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.GameViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask.AbstractQuestTaskFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.repository.QuestPlayGameRepository
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.game.quiz_game.QuizGameBinder
import pl.norririo.treespot.application_quest.screen.quest_task.QuestTaskFragment

class QuestGameInsideDialogFragment : AbstractGameFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_quest_game

    /**
     * Lazy because view is null until the fragment's view is created; reading this earlier makes
     * the cast throw.
     */
    override val gameBinder: BaseQuizGameBinder by lazy {
        QuizGameBinder(view as ViewGroup, requireContext())
    }

    override val gameViewModel: GameViewModel by lazy {
        ViewModelProviders.of(this)[QuestGameViewModel::class.java]
    }

    override val questTaskFragment: AbstractQuestTaskFragment = QuestTaskFragment()

    override fun initializeGame(questGame: QuestGame) {
        compositeDisposable.add(gameViewModel.loadTasksAndInitialize(
                questGame, QuestPlayGameRepository(QuestDatabaseManager), QuestTaskConverter()
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onGameManagerReady(it)
                }, {
                    // Load errors are swallowed, so onGameManagerReady is never called and the
                    // game stays uninitialized.
                    Unit
                }))
    }

    override fun onGameFinished(questPlayGame: QuestPlayGame, questGame: QuestGame) {
        // Does nothing when no listener is set; neither the play nor the game argument is used
        // here.
        gameFinishedListener?.invoke()
    }
}
