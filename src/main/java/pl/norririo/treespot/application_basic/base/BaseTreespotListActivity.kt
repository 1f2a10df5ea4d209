/*
 * Builds a list screen with a sliding panel, a list toolbar and a filter fragment backed by an
 * activity-scoped filter view model. Incoming task arguments reach the list fragment through a
 * transmitter held by the data fragment. If that fragment's view is not created yet, the task is
 * queued among its runnables; otherwise it runs at once. Touch on the sliding panel is turned off
 * once the activity is created.
 */
package pl.norririo.treespot.application_basic.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractSimpleItemListFragment
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.filter.ApplicationFilterViewModel
import pl.norririo.treespot.application_basic.screen.filter.FilterFragment
import pl.norririo.treespot.application_core.BaseListActivity

abstract class BaseTreespotListActivity : BaseListActivity() {
    override val inflater: CoreInflater by lazy {
        (application as BaseTreespotApplication)
            .getCoreInflaterProvider(this)
            .withSlidingPanel(R.layout.sliding_panel, R.layout.sliding_panel_content)
            .withToolbar(R.layout.toolbar_list)
    }
    override val filterFragment: Fragment by lazy {
        createFilterFragment()
    }
    override val filterViewModel: BaseFilterViewModel by lazy {
        // ViewModelProviders.of(this) scopes the model to this activity, so repeated lookups
        // return the same instance while the activity lives.
        ViewModelProviders.of(this)[ApplicationFilterViewModel::class.java]
    }

    override fun handleTasks(arguments: Bundle) {
        val onViewCreatedTransmitter = dataFragment.onViewCreatedTransmitter
        val handleTask = handleTasksFunction(arguments)
        // Nothing runs when the transmitter holds no fragment or the fragment is not an
        // AbstractSimpleItemListFragment.
        onViewCreatedTransmitter.fragment?.let { listFragment ->
            if (listFragment is AbstractSimpleItemListFragment) {
                // Defer the task until the list fragment's view exists
                if (!onViewCreatedTransmitter.methodExecuted)
                    onViewCreatedTransmitter.fragmentRunnables += handleTask
                else {
                    handleTask(listFragment)
                }
            }
        }

    }

    /** The filter panel's fragment. */
    open fun createFilterFragment(): Fragment = FilterFragment()

    /** Runs the arguments' list tasks on the list fragment. */
    private fun handleTasksFunction(arguments: Bundle): Fragment.() -> Unit =
        { ItemListTaskFactory.handle(arguments, this as AbstractSimpleItemListFragment) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, and the call is skipped when the inflater has no sliding
        // panel view.
        inflater.slidingPanelView?.setTouchEnabled(false)
    }
}
