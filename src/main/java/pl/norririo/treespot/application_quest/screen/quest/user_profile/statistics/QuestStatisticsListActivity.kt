/*
 * Shows a statistics list fragment in the terrain-games section, titled from a string resource.
 * After the base setup in onCreate, it hands a callback to the fragment through the fragment's
 * view-created transmitter. The callback runs at once if the view already exists, or waits in the
 * queue otherwise.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.statistics

import android.os.Bundle
import androidx.fragment.app.Fragment
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class QuestStatisticsListActivity: BaseTreespotActivity() {

    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES

    /**
     * The fragment is built together with the activity, so it already exists when onCreate reads
     * its transmitter.
     */
    override var dataFragment: AbstractPostFragment = QuestStatisticsListFragment()

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.statistics)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val onViewCreatedTransmitter = dataFragment.onViewCreatedTransmitter
        val function: (QuestStatisticsListFragment) -> Unit = { }
        val fragment = onViewCreatedTransmitter.fragment
        // The type check guards the branch and also smart-casts the fragment, so the direct call
        // below type-checks without a cast.
        if (fragment is QuestStatisticsListFragment) {
            // Run right away if the view already exists, otherwise queue until it is created
            if (!onViewCreatedTransmitter.methodExecuted) {
                // The queue holds (Fragment) -> Unit, so the typed callback is widened by an
                // unchecked cast; this holds only because the fragment was matched above.
                @Suppress("UNCHECKED_CAST")
                onViewCreatedTransmitter.fragmentRunnables.add(function as (Fragment) -> Unit)
            } else {
                function(fragment)
            }
        }
    }
}
