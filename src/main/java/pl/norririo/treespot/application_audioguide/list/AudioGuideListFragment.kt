/*
 * Shows the active trip's audio guide items as a list, switching between a loading indicator, an
 * info text and the list as view states come in. The view model is shared with the hosting
 * activity and created with the active trip id. States are handled in onNewAudioGuideResponse,
 * which submits non-empty content to a differential adapter built on the lazily created view
 * holder manager. Row taps either open the item detail screen or show the audio dialog, depending
 * on the row's view type.
 */
package pl.norririo.treespot.application_audioguide.list

import android.widget.TextView

import com.wang.avi.AVLoadingIndicatorView

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

import pl.norririo.framework.treespot_audioguide_framework.AudioGuideViewState
import pl.norririo.framework.treespot_audioguide_framework.list.AbstractAudioGuideListFragment
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager
import pl.norririo.library.lists.recyclerView.system.DifferentialListAdapter
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_audioguide.R
import pl.norririo.treespot.application_basic.audio.dialog.AudioDialog
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity

/**
 * Implementation of [AbstractAudioGuideListFragment].
 */
class AudioGuideListFragment : AbstractAudioGuideListFragment<AudioListView, AudioGuideViewState<AudioListView>>() {

    /**
     * Resources used in creating this screen window.
     */
    override val layoutId = R.layout.fragment_audio_guide_list
    override val listViewId = R.id.list

    /**
     * View model shared with the activity, created for the active trip.
     */
    override val audioGuideViewModel: AudioGuideViewModel by sharedViewModel<AudioGuideViewModel> {
        // The trip id is read once, when the view model is first resolved, and the activity-wide
        // scope gives every fragment sharing it the same instance.
        parametersOf(AudioGuidePreferences.getActiveTripId())
    }

    override fun createAdapter(): DifferentialListAdapter<AudioListView> =
        DifferentialListAdapter(viewHolderManager, AudioGuideDiffCallback())
            .apply {
                // The current row opens the item detail screen, and other and visited rows open the audio
                // dialog. Header rows do nothing.
                setOnViewClicked { viewType, _, audioObject ->
                    when (viewType) {
                        ViewType.Current.index -> {
                            requireContext().startWithItemId(audioObject.itemId, ItemDetailActivity::class.java)
                        }

                        ViewType.Other.index -> {
                            showDialog(itemId = audioObject.itemId)
                        }

                        ViewType.Visited.index -> {
                            showDialog(itemId = audioObject.itemId)
                        }
                    }
                }
            }

    /**
     * On new audioguide data listener.
     * @param audioGuideViewState New state.
     */
    override fun onNewAudioGuideResponse(audioGuideViewState: AudioGuideViewState<AudioListView>) {
        // The branches are checked in order, so loading wins over an error flag, and content is
        // looked at only when neither is set.
        when {
            audioGuideViewState.isLoading -> {
                // Each lookup needs the fragment's view to exist when a state arrives, because
                // view!! throws NullPointerException otherwise.
                view!!.findViewById<AVLoadingIndicatorView>(R.id.progress).showView()
                view!!.findViewById<TextView>(R.id.info_text).hideView()
            }

            audioGuideViewState.showError -> {
                view!!.findViewById<AVLoadingIndicatorView>(R.id.progress).hideView()
                view!!.findViewById<TextView>(R.id.info_text).let {
                    it.showView()
                    it.text = getString(R.string.error_occurred)
                }
            }

            else -> {
                view!!.findViewById<AVLoadingIndicatorView>(R.id.progress).hideView()
                when {
                    // An empty list shows a message and does not touch the adapter, so rows
                    // submitted earlier stay in it.
                    audioGuideViewState.content.isEmpty() -> {
                        view!!.findViewById<TextView>(R.id.info_text).let {
                            it.showView()
                            it.text = getString(R.string.audioguide_is_empty)
                        }
                    }

                    else -> {
                        view!!.findViewById<TextView>(R.id.info_text).hideView()
                        // toMutableList passes a new list object holding the same items, not the
                        // view state's own list.
                        adapter.submitList(audioGuideViewState.content.toMutableList())
                    }
                }
            }
        }
    }

    /**
     * Creates a new audioguide dialog used for showing audio player.
     * @param itemId Item id which associated with audio.
     */
    fun showDialog(itemId: Int) {
        // The dialog is shown through the child fragment manager under the tag AUDIO_DIALOG, so it
        // belongs to this fragment.
        AudioDialog
            .newInstance(itemId)
            .show(childFragmentManager, "AUDIO_DIALOG")
    }

    /**
     * It is built lazily because requireContext needs the fragment attached. The two callbacks
     * give the holders the same detail-screen and audio-dialog actions that the adapter's click
     * handler uses.
     */
    override val viewHolderManager: ViewHolderManager<AudioListView> by lazy {
        AudioGuideViewHolderManager(
            requireContext(),
            { itemId: Int -> requireContext().startWithItemId(itemId, ItemDetailActivity::class.java) },
            { itemId: Int -> showDialog(itemId) }
        )
    }
}
