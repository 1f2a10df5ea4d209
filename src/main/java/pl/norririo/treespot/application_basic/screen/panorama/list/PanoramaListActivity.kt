/*
 * Sets up the panorama list screen for the base list activity. It supplies a shared view model, an
 * inflater with a simple list toolbar, the fragment that shows the rows, and a fixed title.
 */
package pl.norririo.treespot.application_basic.screen.panorama.list

import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity
import pl.norririo.treespot.application_core.TreespotType

class PanoramaListActivity : BaseTreespotListActivity() {

    /**
     * Scoped to this activity, so the fragment, which requests the same class from its activity,
     * receives this same instance.
     */
    override val viewModel: PanoramaListViewModel by lazy {
        ViewModelProviders.of(this).get(PanoramaListViewModel::class.java)
    }

    override val inflater: CoreInflater by lazy {
        (application as BaseTreespotApplication).getCoreInflaterProvider(this)
            .withToolbar(R.layout.toolbar_list_simple)
    }

    override val treespotType: TreespotType = TreespotType.GUIDE
    override var dataFragment: AbstractPostFragment = PanoramaListFragment()

    /**
     * The title is the panoramas string resource, exposed as a relay.
     */
    override val titleProvider: RxRelay<String> by lazy { TitleProvider.withSimple(R.string.panoramas) }


}
