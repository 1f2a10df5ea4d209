/*
 * Hosts the item detail screen as a guide-type activity with ItemDetailFragment as its data
 * fragment and no toolbar. Its title comes from the titleProvider relay of an activity-scoped
 * ItemDetailViewModel, which is created on first access.
 */
package pl.norririo.treespot.application_basic.screen.place.detail

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

class ItemDetailActivity : BaseTreespotActivity() {
    override val treespotType: TreespotType = TreespotType.GUIDE
    private val viewModel by lazy { ViewModelProviders.of(this).get(ItemDetailViewModel::class.java) }
    override val titleProvider: RxRelay<String> by lazy { viewModel.titleProvider }
    override var dataFragment: AbstractPostFragment = ItemDetailFragment()


    override val inflater: CoreInflater by lazy {
        // apply changes the inflater from super and returns that same instance.
        super.inflater.apply {
            hasToolbar = false
        }
    }
}
