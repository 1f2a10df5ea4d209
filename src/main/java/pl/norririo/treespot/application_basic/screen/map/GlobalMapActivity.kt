/*
 * Sets up a global map screen: the activity inflates a toolbar and sliding panel, exposes a map
 * view model and its title relay, and hosts a GlobalMapFragment. In onCreate it builds one block
 * of map setup steps, each gated by taskExists for a GlobalMapTasks entry, that reads trip SQL,
 * raw SQL criteria and simple items from intent extras or fragment arguments. The block needs the
 * fragment's measured view, so the fragment's transmitter either queues it or it runs at once.
 */
package pl.norririo.treespot.application_basic.screen.map

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.router.style.RouterStylist
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.core_treespot_framework.view.ViewStateStrategy
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.extensions.getRawSql
import pl.norririo.framework.treespot_framework.extensions.getSimpleItems
import pl.norririo.framework.treespot_framework.extensions.getTripRawSql
import pl.norririo.framework.treespot_framework.taskFactories.GlobalMapTaskFactory
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.view_utils_library.loadColor
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

class GlobalMapActivity : BaseTreespotActivity() {

    override val treespotType: TreespotType = TreespotType.MAP
    override val doDispatchResidingMenuEvent = false
    override val viewStateStrategy: ViewStateStrategy? = null

    /**
     * Lazy, so the toolbar and sliding panel layouts are added to the base inflater only on first
     * use.
     */
    override val inflater: CoreInflater by lazy {
        super.inflater.withToolbar(R.layout.toolbar)
            .withSlidingPanel(R.layout.sliding_panel, R.layout.sliding_panel_content)
    }

    /**
     * Scoped to this activity through ViewModelProviders, so the same GlobalMapViewModel instance
     * is returned across configuration changes; titleProvider reads from it.
     */
    val viewModel: AbstractMapViewModel<SimpleTrip, SimpleItem> by lazy {
        ViewModelProviders.of(this)[GlobalMapViewModel::class.java]
    }

    override var dataFragment: AbstractPostFragment = GlobalMapFragment()

    override val titleProvider: RxRelay<String> by lazy {
        viewModel.titleProvider
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras

        // The transmitter belongs to the fragment instance assigned above, so replacing
        // dataFragment after this point would not affect where the tasks go.
        val transmitter = dataFragment.onViewMeasuredTransmitter
        // The receiver is the fragment, so unqualified calls such as taskExists, tripSelector and
        // context resolve on GlobalMapFragment, while bundle, intent and savedInstanceState come
        // from the activity.
        val tasks: GlobalMapFragment.() -> Unit = {
            val factory = GlobalMapTaskFactory

            if (taskExists(GlobalMapTasks.PREAPARE_GLOBAL_NAVIGATION_ROUTER)) {
                // bundle may be null or hold no trip SQL, in which case null is passed on; the
                // lambda supplies a black single-colour style.
                factory.prepareGlobalNavigationRouterTask.first(bundle?.getTripRawSql(), {
                    RouterStylist.OneColorStyling(Color.BLACK)
                }, this)
            }

            if (taskExists(GlobalMapTasks.PREAPARE_GLOBAL_GPX_ROUTER)) {
                factory.prepareGlobalRouterTask.first(bundle?.getTripRawSql(), {
                    RouterStylist.OneColorStyling(loadColor(context, R.color.colorAccent))
                }, this)
            }

            if (taskExists(GlobalMapTasks.SHOW_ALL_POIS)) {
                factory.defaultShowPoiTask(this)
            }

            if (taskExists(GlobalMapTasks.OBSERVE_SQL_SEGMENTS)) {
                tripSelector.startObserving()
            }

            if (taskExists(GlobalMapTasks.PUT_POIS_AS_SIMPLE_ITEMS)) {
                // requireArguments throws if the fragment was created without an arguments bundle.
                factory.putPoisTask.first(with(requireArguments()) { getSimpleItems() }, this)
            }

            setMapUpdateStrategy(intent.extras)

            if (taskExists(GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL)) {
                // Loading is skipped when the extras carry no raw SQL criteria.
                val criteria: RawSql? = intent.extras?.getRawSql()
                if (criteria != null) {
                    factory.loadPoisTask.first(criteria, this)
                }
            }

            if (taskExists(GlobalMapTasks.ENABLE_POI_FILTER)) {
                factory.enablePoiFilterTask.first(this)
            }

            setMapUpdateStrategy(bundle)

            val filterButton = this@GlobalMapActivity.inflater.toolbarView
                ?.findViewById<View>(R.id.toolbar_sliding_panel_button)
            if (taskExists(GlobalMapTasks.ENABLE_POI_FILTER)) {
                filterButton?.visibility = View.VISIBLE
                // Filter models load only on first creation, not when the activity is recreated
                // with saved state.
                if (savedInstanceState == null) {
                    filterViewModel.loadFilterModels(CategoryType.PLACE)
                }
            }
        }

        // Run the tasks right away if the fragment's view is already measured, otherwise queue them
        val fragment = transmitter.fragment
        // If the fragment is not a GlobalMapFragment, none of the setup steps run.
        if (fragment is GlobalMapFragment) {
            if (!transmitter.methodExecuted) {
                // The queue stores Fragment receivers; the cast is unchecked at runtime, yet the
                // block still uses GlobalMapFragment members, so it expects to be invoked on that
                // type.
                @Suppress("UNCHECKED_CAST")
                transmitter.fragmentRunnables.add(tasks as Fragment.() -> Unit)
            } else {
                tasks(fragment)
            }
        }
    }

    /**
     * Default back handling runs first, then moveToIntro is called.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        moveToIntro()
    }

}
