/*
 * Shows the game list fragment in the terrain-games section under the outdoor-games title. In
 * onCreate, after the base class has run, it reaches the fragment's view-created transmitter and
 * checks its type. If the view was already created, the callback runs directly; if not, it joins
 * the transmitter's queue.
 */
package pl.norririo.treespot.application_quest.screen.quest_game.list

import android.os.Bundle
import androidx.fragment.app.Fragment
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType
import pl.norririo.treespot.application_quest.R

class QuestGameListActivity: BaseTreespotActivity() {

    override val treespotType: TreespotType = TreespotType.TERRAIN_GAMES

    override var dataFragment: AbstractPostFragment = QuestGameListFragment()

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.outdoor_games)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val onViewCreatedTransmitter = dataFragment.onViewCreatedTransmitter
        val function: (QuestGameListFragment) -> Unit = { }
        // The transmitter keeps its own fragment reference, and that reference, not dataFragment,
        // decides whether the callback is used at all.
        val fragment = onViewCreatedTransmitter.fragment
        if (fragment is QuestGameListFragment) {
            // Run right away if the view already exists, otherwise queue until it is created
            if (!onViewCreatedTransmitter.methodExecuted) {
                // This cast is not checked at run time; the queued function may only be invoked
                // with the list fragment matched by the check above.
                @Suppress("UNCHECKED_CAST")
                onViewCreatedTransmitter.fragmentRunnables.add(function as (Fragment) -> Unit)
            } else {
                function(fragment)
            }
        }
    }
}
