/*
 * Hosts ArFragment in a layout without a bottom bar, with a toolbar added through the
 * application's core inflater provider and a fixed augmented-reality title.
 */
package pl.norririo.treespot.application_basic.screen.ar

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.base.AbstractBaseTreespotActivity
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_basic.R

class ArActivity : AbstractBaseTreespotActivity() {
    override val layoutId: Int = R.layout.base_fragment_container_without_bottom_bar
    /**
     * Lazy, so the application cast and the provider lookup wait until first use, when the
     * activity is attached to its application.
     */
    override val inflater: CoreInflater by lazy {
        (application as BaseTreespotApplication)
                .getCoreInflaterProvider(this)
                .withToolbar(pl.norririo.treespot.application_core.R.layout.toolbar)
    }
    override var dataFragment: AbstractPostFragment = ArFragment()
    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.augmented_reality)
}
