/*
 * Binds a RecyclerView, found by the subclass's listViewId, to the subclass's differential
 * adapter. Once the view exists, it forwards the view model's states to the subclass, which turns
 * them into list contents.
 */
package pl.norririo.framework.treespot_audioguide_framework.list

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideLogicViewModel
import pl.norririo.library.baseEntity.IdentifiableEntity
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager
import pl.norririo.library.lists.recyclerView.system.DifferentialListAdapter

/** The audio guide's list: each view state of the view model goes to [onNewAudioGuideResponse]. */
abstract class AbstractAudioGuideListFragment<T : IdentifiableEntity, VS> : ArgumentProcessorFragment() {

    abstract val listViewId: Int
    abstract val audioGuideViewModel: AudioGuideLogicViewModel<VS>
    abstract val viewHolderManager: ViewHolderManager<T>

    /**
     * Lazy, so createAdapter first runs in onViewCreated, after the subclass's own properties are
     * initialised.
     */
    val adapter: DifferentialListAdapter<T> by lazy { createAdapter() }

    abstract fun createAdapter(): DifferentialListAdapter<T>

    abstract fun onNewAudioGuideResponse(audioGuideViewState: VS)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(listViewId).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // Observing with viewLifecycleOwner ends this observer with the view; start follows, so
        // the first state reaches an observer that is already set.
        audioGuideViewModel.viewState.observe(viewLifecycleOwner) { onNewAudioGuideResponse(it) }
        audioGuideViewModel.start()
    }
}
