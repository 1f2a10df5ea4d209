/*
 * Renders the map screen's bottom panel from audio guide view states delivered by the framework
 * base class. Each state resolves to a loading, error, or content case; content either binds the
 * current item through a lazily built binder or shows a status message. Both view models are
 * shared with the host activity and keyed by the active trip id from preferences, and the binder's
 * next-item action advances the shared audio guide view model.
 */
package pl.norririo.treespot.application_audioguide.map

import android.view.View

import kotlinx.android.synthetic.main.bottom_panel_layout.view.*

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

import pl.norririo.framework.treespot_audioguide_framework.AudioGuideViewState
import pl.norririo.framework.treespot_audioguide_framework.map.panel.AbstractBottomPanelFragment
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideStreamingViewModel
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.view_utils_library.setVisibilityBoolean
import pl.norririo.treespot.application_audioguide.R
import pl.norririo.treespot.application_audioguide.list.AudioGuideBinder
import pl.norririo.treespot.application_audioguide.list.AudioGuideViewModel
import pl.norririo.treespot.application_audioguide.list.AudioListView

class BottomPanelFragment :
    AbstractBottomPanelFragment<AudioListView, AudioGuideViewState<AudioListView>>() {

    /**
     * Cases are tested in order, so a loading state wins even if showError is also set; while
     * loading, only the spinner is shown and the info text keeps whatever it last displayed.
     */
    override fun onNewAudioGuideResponse(audioGuideViewState: AudioGuideViewState<AudioListView>) {
        when {
            audioGuideViewState.isLoading -> {
                view!!.progress.setVisibilityBoolean(true)
            }
            audioGuideViewState.showError -> {
                view!!.progress.setVisibilityBoolean(false)
                view!!.info_text.setVisibilityBoolean(true)
                view!!.info_text.text = getString(R.string.error_occurred)
            }
            else -> {
                view!!.progress.setVisibilityBoolean(false)
                when {
                    // Non-empty content with no item flagged current shows the end message, while
                    // empty content shows the empty-guide message.
                    audioGuideViewState.content.isNotEmpty() -> {
                        audioGuideViewState.content.firstOrNull { it.isCurrent }
                            ?.let {
                                view!!.info_text.setVisibilityBoolean(false)
                                binder.bind(it)
                            }
                            ?: run {
                                view!!.info_text.setVisibilityBoolean(true)
                                view!!.info_text.text = getString(R.string.end)
                            }
                    }
                    else -> {
                        view!!.info_text.setVisibilityBoolean(true)
                        view!!.info_text.text = getString(R.string.audioguide_is_empty)
                    }
                }
            }
        }
    }

    /**
     * Created on first bind and then kept; view!! throws if this is first touched when no view
     * exists.
     */
    private val binder: AudioGuideBinder by lazy {
        AudioGuideBinder(view!!, {
            // The trip id is read each time the next-item action fires, not when the binder is
            // built.
            audioGuideViewModel.moveToTheNextItem(AudioGuidePreferences.getActiveTripId())
        })
    }

    override val layoutId = R.layout.bottom_panel_layout

    /**
     * The trip id parameter is read when the delegate first resolves the shared instance.
     */
    override val audioGuideViewModel: AudioGuideViewModel by sharedViewModel {
        parametersOf(AudioGuidePreferences.getActiveTripId())
    }

    override val audioGuideStreamingViewModel: AudioGuideStreamingViewModel by
    sharedViewModel { parametersOf(AudioGuidePreferences.getActiveTripId()) }

    /**
     * Looked up once on first access, then cached.
     */
    override val placeLayout: View by lazy { view!!.findViewById<View>(R.id.place_layout) }

    override val playerLayout: View by lazy { view!!.findViewById<View>(R.id.player_layout) }
}
