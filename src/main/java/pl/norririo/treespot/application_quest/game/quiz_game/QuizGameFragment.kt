/*
 * Provides the app's concrete quiz game screen on top of the shared quiz game fragment. It plugs
 * in the app's binder, quest task fragment and view model. When a game ends, it closes the current
 * screen and opens the quiz summary, passing the game and its play record.
 */
package pl.norririo.treespot.application_quest.game.quiz_game

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.treespot_quest_framework.binder.quiz.BaseQuizGameBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.GameViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.AbstractQuizGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask.AbstractQuestTaskFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.putGame
import pl.norririo.framework.treespot_quest_framework.extensions.putPlayGame
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.treespot.application_quest.screen.quest_game.summary.QuizGameSummaryActivity
import pl.norririo.treespot.application_quest.screen.quest_task.QuestTaskFragment

class QuizGameFragment : AbstractQuizGameFragment() {
    /**
     * Lazy, so view and context are read on first use; using it before the fragment has a view, or
     * after it is detached, throws.
     */
    override val gameBinder: BaseQuizGameBinder by lazy { QuizGameBinder(view as ViewGroup, context!!) }

    override val questTaskFragment: AbstractQuestTaskFragment = QuestTaskFragment()
    /**
     * Scoped to this fragment, so the same QuizGameViewModel instance is returned for as long as
     * the fragment lives.
     */
    override val gameViewModel: GameViewModel by lazy { ViewModelProviders.of(this).get(QuizGameViewModel::class.java) }

    override fun onGameFinished(questPlayGame: QuestPlayGame, questGame: QuestGame) {
        // The activity always finishes, but the summary only opens when the fragment has
        // arguments.
        finishActivity()
        arguments?.let {
            // The game name becomes the title, and both the game and its play record go to the
            // summary screen as intent extras.
            val bundle: Bundle = Bundle()
                    .putTitle(questGame.name)
                    .putGame(questGame)
                    .putPlayGame(questPlayGame)
            val intent: Intent = Intent(requireContext(), QuizGameSummaryActivity::class.java)
            intent.putExtras(bundle)
            requireContext().startWithDefaultAnimation(intent)
        }
    }
}
