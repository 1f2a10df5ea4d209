/*
 * Links the manager's arrival stream for one trip to a service-backed media player. doStart
 * remembers each arriving place and posts it as a one-off event. startListening takes that place,
 * calls startStreamingAudioPlace on the IO dispatcher with this view model, then loads the audio
 * as a stream or a local file and starts it. A completed playback sets the state back to IDLE, and
 * resetState stops the player and clears everything.
 */
package pl.norririo.framework.treespot_audioguide_framework.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.mediaListener.MediaState
import github.com.coneey.rxaudiomanager.serviceMediaManager.ServiceMediaManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.lifecycledObject.LifecycledObject
import pl.norririo.library.mvvm.architecture.liveData.postEvent
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel
import pl.norririo.treespot.application_basic.audio.model.AudioFile

/**
 * The audio guide's player for a trip: it hears of the places the user reaches, and plays a
 * reached place's recording when asked ([startListening]), the downloaded file when there is one.
 */
class AudioGuideStreamingViewModel(val tripId: Int, val audioGuideManager: AudioguideManager) : CoroutineViewModel() {

    /**
     * Starts as IDLE, so observers get a value right away.
     */
    val mutableAudioGuideState = MutableLiveData<AudioGuideState>(AudioGuideState.IDLE)
    val mutableNewAudioEffect = MutableLiveData<LifecycledObject<AudioGuideStreamingViewEffect>>()
    private val mutablePlaceReachedEffect = MutableLiveData<LifecycledObject<AudioPlace>>()
    var lastAudioPlace: AudioPlace? = null
    /**
     * Holds the latest arrival until startListening takes it; a newer arrival replaces one that
     * was never played.
     */
    private var reachedPlace: AudioPlace? = null
    private val disposables = CompositeDisposable()

    /**
     * Built on first use from the application context, so the player is not tied to any activity.
     */
    val mediaManager: ServiceMediaManager by lazy {
        MediaManagerFactory.getServiceMediaManager(BaseTreespotApplication.application)
    }

    fun getAudioGuideState(): LiveData<AudioGuideState> = mutableAudioGuideState

    fun getNewAudioEffect(): LiveData<LifecycledObject<AudioGuideStreamingViewEffect>> = mutableNewAudioEffect

    fun getPlaceReachedEffect(): LiveData<LifecycledObject<AudioPlace>> = mutablePlaceReachedEffect

    override fun doStart() {
        audioGuideManager.observeArrivals(tripId).subscribe {
            // Stored before the event is posted, so a listener that calls startListening finds the
            // place.
            reachedPlace = it
            postEvent(mutablePlaceReachedEffect, it)
        }.addTo(disposables)
        // Only COMPLETED resets the state; any other media state leaves it unchanged.
        mediaManager.mediaInfoObservable.filter { it.state == MediaState.COMPLETED }
            .subscribe { mutableAudioGuideState.postValue(AudioGuideState.IDLE) }.addTo(disposables)
    }

    /** Plays the place reached last: it is stored as visited and the trip moves on. */
    fun startListening() {
        val place = reachedPlace ?: return
        // Cleared at once, so a second call, such as a repeated tap, does nothing until another
        // place arrives.
        reachedPlace = null
        launch {
            // The media calls below wait until this IO work returns.
            withContext(Dispatchers.IO) { startStreamingAudioPlace(this@AudioGuideStreamingViewModel, tripId, place) }
            // A null uri is passed on as an empty string; the two branches load either a stream
            // URL or a local file path.
            when (val file = AudioFile.loadAudio(place.uri.orEmpty())) {
                is AudioFile.Url -> mediaManager.loadStreamMusic(file.url)
                is AudioFile.File -> mediaManager.loadInternalFileMusic(file.path)
            }
            mediaManager.start()
        }
    }

    /** Stops the recording and forgets the places heard and reached. */
    fun resetState() {
        // Stops playback but keeps the media manager, unlike onCleared, which finishes it.
        mediaManager.stop()
        lastAudioPlace = null
        reachedPlace = null
        // value, not postValue, so this must run on the main thread, as the panel's stop button
        // does.
        mutableAudioGuideState.value = AudioGuideState.IDLE
    }

    override fun onCleared() {
        disposables.clear()
        // The player is finished only here, when the view model is cleared.
        mediaManager.finish()
        super.onCleared()
    }
}
