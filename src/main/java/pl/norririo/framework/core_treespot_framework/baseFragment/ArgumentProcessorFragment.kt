package pl.norririo.framework.core_treespot_framework.baseFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.base.AbstractBaseTreespotActivity
import pl.norririo.framework.core_treespot_framework.extensions.getItemId
import pl.norririo.framework.core_treespot_framework.extensions.hasItemId
import pl.norririo.library.state.ResponseState
import kotlin.coroutines.CoroutineContext

/**
 * A screen's fragment: shows its layout, hands on the item id its arguments carry, and runs
 * coroutines for as long as its view lives.
 */
abstract class ArgumentProcessorFragment : AbstractPostFragment(), CoroutineScope {

    abstract val layoutId: Int

    private var job: Job = SupervisorJob()
    override val coroutineContext: CoroutineContext get() = job + Dispatchers.Main

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        job = SupervisorJob()
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.takeIf { it.hasItemId() }?.let { hasItemId(it.getItemId(), savedInstanceState) }
    }

    /** Called once the view exists when the arguments name an item. */
    open fun hasItemId(itemId: Int, savedInstanceState: Bundle?) {}

    /** Shows the state through the activity's view state strategy, from any thread. */
    fun forceActivityState(state: ResponseState) {
        launch(Dispatchers.Main) {
            (activity as? AbstractBaseTreespotActivity)?.viewStateStrategy?.showState(state)
        }
    }

    /** Closes the activity that shows this fragment. */
    fun finishActivity() {
        activity?.finish()
    }

    override fun onDestroyView() {
        job.cancel()
        super.onDestroyView()
    }
}
