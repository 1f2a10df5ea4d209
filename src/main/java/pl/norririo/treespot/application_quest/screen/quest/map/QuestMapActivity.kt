/*
 * Declares the map screen for terrain games. It hands the base activity a QuestMapFragment as its
 * data fragment, and a title relay built from the map string resource.
 */
package pl.norririo.treespot.application_quest.screen.quest.map

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class QuestMapActivity : BaseTreespotActivity() {
    override val treespotType: TreespotType
        get() = TreespotType.TERRAIN_GAMES

    override var dataFragment: AbstractPostFragment = QuestMapFragment()
    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.map)
}
