/*
 * Hosts the quest game screen by configuring the shared Treespot activity: it marks the screen as
 * a terrain-games type, uses QuestGameFragment as its data fragment, and takes its title from the
 * outdoor games string.
 */
package pl.norririo.treespot.application_quest.game.quest_game

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class QuestGameActivity : BaseTreespotActivity() {

    override val treespotType = TreespotType.TERRAIN_GAMES

    override var dataFragment: AbstractPostFragment = QuestGameFragment()

    override val titleProvider: RxRelay<String> =
            TitleProvider.withSimple(R.string.outdoor_games)


}
