package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz

import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.AbstractGameFragment

/** A game played on a screen of its own, as a quiz: the game its screen's extras carry. */
abstract class AbstractQuizGameFragment : AbstractGameFragment() {
    override val layoutId: Int = R.layout.fragment_quest_game

    fun finishActivity() {
        activity?.finish()
    }
}
