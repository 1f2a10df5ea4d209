/*
 * Configures the base Treespot activity for the settings screen: guide type, a settings fragment
 * as the hosted content, and a title taken from a single string resource.
 */
package pl.norririo.treespot.application_settings

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

/** The settings screen, the bottom bar's "more" tab. */
class SettingsActivity : BaseTreespotActivity() {
    override val treespotType = TreespotType.GUIDE
    /**
     * Each activity instance creates its own SettingsFragment as the content it hosts.
     */
    override var dataFragment: AbstractPostFragment = SettingsFragment()
    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.settings)
}
