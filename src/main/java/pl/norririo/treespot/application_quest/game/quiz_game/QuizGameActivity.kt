/*
 * Hosts the quiz game screen: it supplies a QuizGameFragment as the content fragment, tags the
 * screen with the terrain games type and gives it a fixed title from the outdoor games string
 * resource.
 */
package pl.norririo.treespot.application_quest.game.quiz_game

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class QuizGameActivity : BaseTreespotActivity() {
    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES
    override var dataFragment: AbstractPostFragment = QuizGameFragment()
    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.outdoor_games)
}
