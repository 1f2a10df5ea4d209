/*
 * Sets up the trip screen as a guide-type activity whose title comes from its view model and whose
 * content is a trip detail fragment.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

/** A trip's screen, titled with the trip's name. */
class TripDetailActivity : BaseTreespotActivity() {
    override val treespotType: TreespotType = TreespotType.GUIDE
    /**
     * Lazy, so the view model is looked up on first use and not at construction.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(TripDetailViewModel::class.java) }
    override val titleProvider by lazy { viewModel.titleProvider }
    override var dataFragment: AbstractPostFragment = TripDetailFragment()
}
