/*
 * Hosts the about-region detail screen as a guide-type activity: it shows
 * AboutRegionDetailFragment as its data fragment, takes its title from the ItemDetailViewModel and
 * turns the inherited toolbar off.
 */
package pl.norririo.treespot.application_basic.screen.article.about_region

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

class AboutRegionDetailActivity : BaseTreespotActivity() {

    override val treespotType: TreespotType = TreespotType.GUIDE

    /**
     * Scoped to this activity, so the fragment, which asks the same provider with its activity,
     * gets this same instance.
     */
    private val viewModel: ItemDetailViewModel by lazy {
        ViewModelProviders.of(this).get(ItemDetailViewModel::class.java)
    }

    override val titleProvider: RxRelay<String> by lazy { viewModel.titleProvider }

    override var dataFragment: AbstractPostFragment = AboutRegionDetailFragment()

    override val inflater: CoreInflater by lazy {
        super.inflater.apply {
            hasToolbar = false
        }
    }
}
