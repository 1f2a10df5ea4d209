/*
 * Hosts QuestSummaryFragment as the data fragment for terrain games and forwards each title
 * reported through onTitleLoaded into the titleProvider relay.
 */
package pl.norririo.treespot.application_quest.screen.quest.summary

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

class QuestSummaryActivity : BaseTreespotActivity(), OnTitleLoaded {

    override val treespotType = TreespotType.TERRAIN_GAMES

    override var dataFragment: AbstractPostFragment = QuestSummaryFragment()

    /**
     * The relay is created on first access and then reused for every pushed title.
     */
    override val titleProvider: RxRelay<String> by lazy { RxRelay<String>() }

    override fun onTitleLoaded(title: String) {
        titleProvider.pushToRelay(title)
    }
}
