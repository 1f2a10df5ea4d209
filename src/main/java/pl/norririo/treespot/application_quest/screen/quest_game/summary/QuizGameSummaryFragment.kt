/*
 * Shows a finished game's score, solved tasks and hints used, and opens the diploma screen. When
 * the view is created, it reads the game and play record from the fragment arguments and fills
 * three text views. The same pair is then bound to the diploma button.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.summary

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.getGame
import pl.norririo.framework.treespot_quest_framework.extensions.getPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.putGame
import pl.norririo.framework.treespot_quest_framework.extensions.putPlayGame
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.diploma.QuestGetDiplomaActivity

class QuizGameSummaryFragment: ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.fragment_quest_game_summary

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the arguments are null or either entity is missing, nothing is filled in and the
        // diploma button stays without a click handler.
        val game = arguments?.getGame()
        val playGame = arguments?.getPlayGame()
        if (game != null && playGame != null) {
            renderGameView(game, playGame)
            prepareGetDiplomaClick(game, playGame)
        }
    }

    private fun prepareGetDiplomaClick(game: QuestGame, playGame: QuestPlayGame) {
        // This runs only from onViewCreated, so requireView returns the created view instead of
        // throwing.
        requireView().findViewById<TextView>(R.id.get_diploma).onClick {
            val intent = Intent(context, QuestGetDiplomaActivity::class.java).apply {
                // The diploma screen gets the same game and play record and the game's quest, with the
                // game name as its title.
                putExtras(Bundle().putGame(game).putTitle(game.name).putPlayGame(playGame).putQuestId(game.questId))
            }
            context.startWithDefaultAnimation(intent)
        }
    }

    private fun renderGameView(game: QuestGame, playGame: QuestPlayGame) {
        // Score text plus the play score over the game maximum, e.g. scoreTasks 7 and
        // maxTasksScore 10 give "<score> 7/10".
        requireView().findViewById<TextView>(R.id.result_text).text =
            getString(R.string.score) + " ${playGame.scoreTasks}/${game.maxTasksScore}"
        requireView().findViewById<TextView>(R.id.solved_tasks).text =
            getString(R.string.tasks) + " ${playGame.tasksSolved}"
        requireView().findViewById<TextView>(R.id.tips).text =
            getString(R.string.used_hints) + " ${playGame.hintUsed}"
    }
}
