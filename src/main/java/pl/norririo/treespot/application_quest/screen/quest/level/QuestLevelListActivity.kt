/*
 * Hosts the quest level list screen with the terrain-games type and a fixed levels title. On
 * creation it tells its QuestLevelListFragment to load the list, either at once or through the
 * fragment's view-created transmitter, depending on whether that transmitter has already run.
 */
package pl.norririo.treespot.application_quest.screen.quest.level

import android.os.Bundle
import androidx.fragment.app.Fragment
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class QuestLevelListActivity : BaseTreespotActivity() {

    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES

    /**
     * onCreate reaches this instance through its onViewCreatedTransmitter, so replacing it after
     * onCreate would leave a queued load on the old fragment.
     */
    override var dataFragment: AbstractPostFragment = QuestLevelListFragment()

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.levels)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Run now if the fragment's view already exists, otherwise queue until it is created
        val transmitter = dataFragment.onViewCreatedTransmitter
        val loadLevels: QuestLevelListFragment.() -> Unit = {
            loadList()
        }
        val fragment = transmitter.fragment
        // A fragment of any other type gets no load request.
        if (fragment is QuestLevelListFragment) {
            if (!transmitter.methodExecuted) {
                // The lambda's receiver is QuestLevelListFragment; the cast holds only because the
                // is-check above proved the transmitter's fragment has that type.
                @Suppress("UNCHECKED_CAST")
                transmitter.fragmentRunnables.add(loadLevels as (Fragment) -> Unit)
            } else {
                fragment.loadLevels()
            }
        }
    }

}
