/*
 * Ranking screen: hooks a RankingFragment into the shared Treespot activity base. It runs under
 * the terrain games type and takes its title from the ranking string resource.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class RankingActivity: BaseTreespotActivity(){
    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES
    /**
     * Declared var, so the fragment can be swapped after construction; each activity instance
     * creates its own RankingFragment.
     */
    override var dataFragment: AbstractPostFragment = RankingFragment()
    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(
        R.string.ranking
    )
}
