/*
 * Turns each emission of the manager's trip stream into a fresh snapshot of the trip's places,
 * wraps it in Lce and folds it into a view state of the subclass's type, posted to viewState. The
 * chain emits Lce.Loading first. It maps each trip signal to Lce.Content on an io thread. Any
 * failure, including one thrown by loadItems, becomes a single Lce.Error, after which the stream
 * completes. start must run for viewState to get values, and onCleared drops the subscription.
 */
package pl.norririo.framework.treespot_audioguide_framework

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.library.mvvm.architecture.lce.Lce
import pl.norririo.library.mvvm.architecture.viewModel.CoroutineViewModel

/**
 * Loads a trip's places with their visits and distances from the user, again whenever these
 * change, and hands each result to [mapResultToViewState].
 */
abstract class AudioGuideLogicViewModel<VS>(
    initialState: VS,
    val tripId: Int,
    val audioGuideManager: AudioguideManager
) : CoroutineViewModel() {

    /**
     * Holds the last view state so that mapResultToViewState builds each new state from the
     * previous one; only the subscriber writes it.
     */
    private var state = initialState
    private val mutableViewState = MutableLiveData<VS>()
    val viewState: LiveData<VS> = mutableViewState
    private val disposables = CompositeDisposable()

    abstract fun mapResultToViewState(lastState: VS, result: Lce<List<AudioItem>>): VS

    override fun doStart() {
        audioGuideManager.observeTrip(tripId)
            .observeOn(Schedulers.io())
            .map<Lce<List<AudioItem>>> { Lce.Content(loadItems()) }
            .startWith(Lce.Loading)
            .onErrorReturn { Lce.Error(it) }
            .subscribe { result ->
                state = mapResultToViewState(state, result)
                // postValue works from the io thread the results arrive on; LiveData may keep only
                // the latest of several values posted before the main thread reads them.
                mutableViewState.postValue(state)
            }
            .addTo(disposables)
    }

    private fun loadItems(): List<AudioItem> {
        val visited = audioGuideManager.Database().getVisitedPlaces(tripId)
        val current = audioGuideManager.ActiveTripManager(tripId).getCurrentPlace()
        // position is the index in the repository's order, and id and itemId both take the place's
        // id. Example: places A then B, with A visited and B current, give A(position 0, visited)
        // and B(position 1, current). A missing distance becomes -1.
        return audioGuideManager.audioTripRepository.getAudioPlaces(tripId).mapIndexed { index, place ->
            AudioItem(
                place.itemId, place.itemId, index, place.name, place.itemId in visited,
                place.itemId == current?.itemId, audioGuideManager.distanceTo(place)?.toInt() ?: -1,
                place.latitude, place.longitude
            )
        }
    }

    /** Skips the trip's current place: it counts as visited and the next one becomes current. */
    fun moveToTheNextItem(tripId: Int) {
        val trip = audioGuideManager.ActiveTripManager(tripId)
        // With no current place nothing moves. The tripId parameter, not the property, picks the
        // trip.
        trip.getCurrentPlace()?.let { trip.moveToTheNext(it.itemId, true) }
    }

    fun resetAudioGuideHistory(tripId: Int) = audioGuideManager.Database().resetHistory(tripId)

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
