/*
 * List activity of guide type, with TripListFragment as its data fragment and a filter tap that
 * opens the sliding panel. Its view model is the activity-scoped TripListViewModel, which
 * BaseTripListFragment also looks up.
 */
package pl.norririo.treespot.application_basic.screen.trip.list

import androidx.lifecycle.ViewModelProviders
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity
import pl.norririo.treespot.application_core.TreespotType

class TripListActivity : BaseTreespotListActivity(), FilterClickListener {

    override val treespotType: TreespotType = TreespotType.GUIDE

    override val viewModel: AbstractItemListViewModel<*> by lazy { ViewModelProviders.of(this).get(TripListViewModel::class.java) }

    override var dataFragment: AbstractPostFragment = TripListFragment()


    /**
     * Because of the safe call, nothing happens when slidingPanelView is null.
     */
    override fun onFilterClicked() {

        (inflater.slidingPanelView)?.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
    }

}
