/*
 * Runs the audio guide screen. On creation it starts the location service with the configured
 * order type, wires the toolbar restart button to a reset dialog, shows an audio dialog for each
 * new-audio event from the streaming view model, and then starts that view model. Both view models
 * are keyed by the active trip id. Dialog callbacks are set in onAttachFragment, so any attached
 * dialog, including one the fragment manager restores, gets them. The location service started in
 * onCreate is stopped in onDestroy.
 */
package pl.norririo.treespot.application_audioguide

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.framework.treespot_audioguide_framework.dialog.NewAudioDialog
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideStreamingViewModel
import pl.norririo.framework.treespot_audioguide_framework.settings.AbstractAudioGuideSettings
import pl.norririo.framework.treespot_audioguide_framework.settings.AudioguideApplication
import pl.norririo.library.audio_manager_library.service.AudioGuideLocationService
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.library.mvvm.architecture.liveData.observeEvent
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_audioguide.map.AudioGuideMapViewModel
import pl.norririo.treespot.application_basic.audio.dialog.AudioDialog
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.application_core.TreespotType

class AudioGuideActivity : BaseTreespotActivity() {

	override val treespotType: TreespotType = TreespotType.GUIDE
    /**
     * Fragment-manager tag under which the reset dialog is shown.
     */
    private val resetDialog = "resetDialog"

    /**
     * Lazy, so the active trip id is read once, on first access; later trip changes do not affect
     * this instance.
     */
    private val playerService : AudioGuideStreamingViewModel by lazy {
		getViewModel<AudioGuideStreamingViewModel> { parametersOf(AudioGuidePreferences.getActiveTripId()) }
    }

    private val audioGuideViewModel: AudioGuideMapViewModel by lazy {
        getViewModel<AudioGuideMapViewModel> { parametersOf(AudioGuidePreferences.getActiveTripId()) }
    }

	override val inflater: CoreInflater by lazy {
		(application as BaseTreespotApplication).getCoreInflaterProvider(this)
				.apply { withToolbar(R.layout.toolbar_audioguide) }
	}
	override var dataFragment : AbstractPostFragment = AudioguideFragment()

	override val titleProvider: RxRelay<String> by lazy {
		TitleProvider.withSimple(R.string.audio_guide)
	}

    /**
     * The cast fails if the application is not an AudioguideApplication.
     */
    private val settings: AbstractAudioGuideSettings by lazy {
        (application as AudioguideApplication).audioGuideSettings
    }

    private val mediaManager: SimpleMediaManager by lazy {
        MediaManagerFactory.getMediaManager(this)
    }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
        AudioGuideLocationService.startService(this, settings.getAudioGuideOrderType())
		// Safe calls: if the toolbar or its restart button is absent, no listener is attached.
		inflater.toolbarView?.findViewById<View>(R.id.toolbar_restart_button)?.apply {
			onClick { ResetDialog().show(supportFragmentManager,resetDialog) }
		}

        // Bound to this activity's lifecycle; each event opens one dialog for the event's item id.
        playerService.getNewAudioEffect().observeEvent(this, {
            AudioDialog.newInstance(it.itemId).show(supportFragmentManager,"AUDIO_DIALOG")
        })

		// The new-audio observer is registered before streaming starts.
		playerService.start()
	}

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Reset stops playback first, then clears the history of the current trip, then resets the
        // player state.
        when(fragment) {
            is ResetDialog -> fragment.resetAudioguide  = {
                mediaManager.stop()
                audioGuideViewModel.resetAudioGuideHistory(AudioGuidePreferences.getActiveTripId())
                playerService.resetState()
            }
            is NewAudioDialog -> fragment.playNewAudio = { playerService.startListening() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with startService in onCreate.
        AudioGuideLocationService.stopService(this)
    }

}
