/*
 * Configures the quest detail screen: QuestDetailFragment is the content fragment, the screen is
 * of TERRAIN_GAMES type, and the base activity gets a lazily created core inflater and title
 * relay.
 */
package pl.norririo.treespot.application_quest.screen.quest.detail

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

class QuestDetailActivity : BaseTreespotActivity() {

    override val inflater: CoreInflater by lazy { CoreInflater(this) }

    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES

    override var dataFragment: AbstractPostFragment = QuestDetailFragment()

    /**
     * Created empty on first access, and no title value is pushed into it here.
     */
    override val titleProvider: RxRelay<String> by lazy {
        RxRelay<String>()
    }
}
