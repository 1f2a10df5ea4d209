/*
 * Hosts PanoramaDetailFragment as this activity's data fragment under the GUIDE treespot type,
 * with a fixed panorama title and no toolbar.
 */
package pl.norririo.treespot.application_basic.screen.panorama.detail

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

class PanoramaDetailActivity : BaseTreespotActivity() {

    override val treespotType = TreespotType.GUIDE

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.panorama_3d)

    override var dataFragment: AbstractPostFragment = PanoramaDetailFragment()

    /**
     * Built once, on first read, from the inflater the base class supplies, with hasToolbar set to
     * false before it is returned.
     */
    override val inflater: CoreInflater by lazy {
        super.inflater.apply {
            hasToolbar = false
        }
    }

}
