/*
 * Screen in the terrain-games section that hosts the game detail fragment under the outdoor-games
 * title.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.detail

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class QuestGameDetailActivity: BaseTreespotActivity() {

    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES

    override var dataFragment: AbstractPostFragment = QuestGameDetailFragment()

    /**
     * Delegating with by lazy builds the title relay on first read, not when the activity is
     * constructed as the other screens do.
     */
    override val titleProvider: RxRelay<String> by lazy { TitleProvider.withSimple(R.string.outdoor_games) }
}
