/*
 * Hosts the game summary fragment in the terrain-games section, with the outdoor-games title.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.summary

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class QuizGameSummaryActivity: BaseTreespotActivity() {

    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES

    /**
     * Game and play record reach this fragment through its arguments, which the fragment reads
     * itself.
     */
    override var dataFragment: AbstractPostFragment = QuizGameSummaryFragment()

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.outdoor_games)
}
