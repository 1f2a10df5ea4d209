/*
 * Runs the place list as a guide-type list activity with PlaceListFragment and an activity-scoped
 * ItemListViewModel. A category click expands the sliding panel, and if the inflater has no
 * sliding panel view, nothing happens.
 */
package pl.norririo.treespot.application_basic.screen.place.placeList

import androidx.lifecycle.ViewModelProviders
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel
import pl.norririo.treespot.application_core.TreespotType

open class PlaceListActivity : BaseTreespotListActivity(), CategoryClickListener {
    override val treespotType: TreespotType = TreespotType.GUIDE
    override var dataFragment: AbstractPostFragment = PlaceListFragment()
    override val viewModel by lazy { ViewModelProviders.of(this).get(ItemListViewModel::class.java) }

    override fun onCategoryClicked() {
        inflater.slidingPanelView?.apply { panelState = SlidingUpPanelLayout.PanelState.EXPANDED }
    }
}
