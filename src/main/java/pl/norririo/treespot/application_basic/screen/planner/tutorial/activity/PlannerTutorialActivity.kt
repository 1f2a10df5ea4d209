/*
 * Sets up the planner tutorial screen: it uses the PLANNER type, shows the planner title, adds a
 * tutorial toolbar and hosts PlannerTutorialFragment as its content.
 */
package pl.norririo.treespot.application_basic.screen.planner.tutorial.activity

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

class PlannerTutorialActivity : BaseTreespotActivity() {

    override val treespotType: TreespotType = TreespotType.PLANNER

    /**
     * Lazy, so getString runs only once the activity has its resources, and not while the object
     * is being constructed.
     */
    override val titleProvider: RxRelay<String> by lazy {
        RxRelay { it.startWith(getString(R.string.planner)) }
    }

    override var dataFragment: AbstractPostFragment = PlannerTutorialFragment()

    override val inflater: CoreInflater by lazy {
        super.inflater.apply { withToolbar(R.layout.toolbar_planner_tutorial) }
    }
}
