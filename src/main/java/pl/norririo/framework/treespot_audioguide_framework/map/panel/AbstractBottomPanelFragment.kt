/*
 * Drives the bottom panel from two view models. The trip view model's states go to the subclass.
 * The streaming view model's state swaps the place layout for the player layout, and its
 * place-reached events either open a dialog or start playback. The stop button resets the
 * streaming state, which brings the place layout back. Each view model is started only after its
 * observers are set.
 */
package pl.norririo.framework.treespot_audioguide_framework.map.panel

import android.os.Bundle
import android.view.View
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideLogicViewModel
import pl.norririo.framework.treespot_audioguide_framework.dialog.NewAudioDialog
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideState
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideStreamingViewModel
import pl.norririo.framework.treespot_audioguide_framework.service.ServiceType
import pl.norririo.framework.treespot_audioguide_framework.settings.AudioguideApplication
import pl.norririo.library.mvvm.architecture.liveData.observeEvent
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.setVisibilityBoolean
import pl.norririo.treespot.application_audioguide.R

/**
 * The audio guide's bottom panel: the current place, or the player while a recording plays. A
 * reached place is played at once, or after the user's yes in a NewAudioDialog, as the settings say.
 */
abstract class AbstractBottomPanelFragment<T, VS> : ArgumentProcessorFragment() {

    abstract val audioGuideViewModel: AudioGuideLogicViewModel<VS>
    abstract val audioGuideStreamingViewModel: AudioGuideStreamingViewModel
    abstract val placeLayout: View
    abstract val playerLayout: View

    abstract fun onNewAudioGuideResponse(audioGuideViewState: VS)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        audioGuideViewModel.viewState.observe(viewLifecycleOwner) { onNewAudioGuideResponse(it) }
        audioGuideViewModel.start()
        audioGuideStreamingViewModel.getAudioGuideState().observe(viewLifecycleOwner) { state ->
            placeLayout.setVisibilityBoolean(state !is AudioGuideState.PREPARING)
            playerLayout.setVisibilityBoolean(state is AudioGuideState.PREPARING)
            if (state is AudioGuideState.PREPARING) playerLayout.findViewById<TextView>(R.id.player_title).text = state.name
        }
        playerLayout.findViewById<View>(R.id.player_stop).onClick { audioGuideStreamingViewModel.resetState() }
        audioGuideStreamingViewModel.getPlaceReachedEffect().observeEvent(viewLifecycleOwner) { place ->
            val settings = (requireActivity().application as AudioguideApplication).audioGuideSettings
            if (settings.audioStreamingType == ServiceType.WITH_DIALOG) {
                // Shown on the activity's fragment manager under the NEW_AUDIO_DIALOG tag.
                NewAudioDialog.newInstance(place.name).show(requireActivity().supportFragmentManager, NEW_AUDIO_DIALOG)
            } else {
                // Plays the place the streaming view model stored when it posted this event.
                audioGuideStreamingViewModel.startListening()
            }
        }
        // Started last, once its state and event observers are in place.
        audioGuideStreamingViewModel.start()
    }

    private companion object {
        const val NEW_AUDIO_DIALOG = "NEW_AUDIO_DIALOG"
    }
}
