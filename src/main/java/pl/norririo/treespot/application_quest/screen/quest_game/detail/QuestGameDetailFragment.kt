/*
 * Reads a game from the fragment arguments and shows its name. Tapping the start button opens the
 * quiz activity with the same game in its extras.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.detail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.extensions.getGame
import pl.norririo.framework.treespot_quest_framework.extensions.putGame
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.game.quiz_game.QuizGameActivity

/** A game its arguments carry, played as a quiz from here. */
class QuestGameDetailFragment : ArgumentProcessorFragment() {
    override val layoutId = R.layout.fragment_quest_game_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments or a stored game, the screen keeps its layout defaults and no click
        // handler is set.
        val game = arguments?.getGame() ?: return
        view.findViewById<TextView>(R.id.quest_game_name).text = game.name
        view.findViewById<View>(R.id.start_game).onClick {
            // A new bundle carries the game to the quiz activity, which opens with the default
            // transition.
            context.startWithDefaultAnimation(Intent(context, QuizGameActivity::class.java).putExtras(Bundle().putGame(game)))
        }
    }
}
