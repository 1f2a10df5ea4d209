/*
 * Configures the diploma screen: QuestGetDiplomaFragment is the content fragment, the screen is of
 * TERRAIN_GAMES type, and the title comes from the diploma string resource.
 */
package pl.norririo.treespot.application_quest.screen.quest.diploma

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class QuestGetDiplomaActivity : BaseTreespotActivity() {

    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES

    override var dataFragment: AbstractPostFragment = QuestGetDiplomaFragment()

    /**
     * Built when the activity is constructed, unlike the lazy relay in QuestDetailActivity.
     */
    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.diploma)

}
