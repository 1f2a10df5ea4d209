package pl.norririo.library.audio_manager_library.manager

import android.location.Location
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import pl.norririo.library.audio_manager_library.database.AudioTripRepository
import pl.norririo.library.audio_manager_library.database.VisitedPlacesRepository
import pl.norririo.library.audio_manager_library.model.AudioPlace
import pl.norririo.library.audio_manager_library.model.VisitedPlace
import pl.norririo.library.audio_manager_library.service.AudioGuideLocation
import pl.norririo.library.audio_manager_library.service.AudioGuideOrderType

/**
 * The audio guide's data: the places of its trips, the places visited, the user's location, and
 * the places the user reaches. A trip's current place is its first unvisited place in [orderType].
 */
class AudioguideManager(
    val audioTripRepository: AudioTripRepository,
    val visitedPlacesRepository: VisitedPlacesRepository,
    val userLocation: AudioGuideLocation
) {
    /** Set by the location service from the settings. */
    var orderType = AudioGuideOrderType.NEAREST

    private val arrivals = PublishRelay.create<Pair<Int, AudioPlace>>()

    /** Emits at once, then whenever the trip's visits or the user's location change. */
    fun observeTrip(tripId: Int): Observable<Unit> = Observable.merge(
        visitedPlacesRepository.changes.filter { it == tripId }.map { },
        userLocation.updates.map { }
    ).startWith(Unit)

    /** The places the user reaches on the trip. */
    fun observeArrivals(tripId: Int): Observable<AudioPlace> =
        arrivals.filter { it.first == tripId }.map { it.second }

    /** Metres from the user's last location; null without a location or without coordinates. */
    fun distanceTo(place: AudioPlace): Float? {
        val location = userLocation.last ?: return null
        val latitude = place.latitude ?: return null
        val longitude = place.longitude ?: return null
        val result = FloatArray(1)
        Location.distanceBetween(location.latitude, location.longitude, latitude, longitude, result)
        return result[0]
    }

    inner class Database {
        fun addVisitedPlace(tripId: Int, itemId: Int) =
            visitedPlacesRepository.addVisitedPlace(VisitedPlace(tripId, itemId))

        fun getVisitedPlaces(tripId: Int) = visitedPlacesRepository.getVisitedPlaces(tripId)

        /** Forgets the trip's visits, so it starts again. */
        fun resetHistory(tripId: Int) = visitedPlacesRepository.removeVisitedPlaces(tripId)
    }

    inner class ActiveTripManager(private val tripId: Int) {

        fun getCurrentPlace(): AudioPlace? {
            val visited = visitedPlacesRepository.getVisitedPlaces(tripId)
            val unvisited = audioTripRepository.getAudioPlaces(tripId).filter { it.itemId !in visited }
            return when (orderType) {
                AudioGuideOrderType.NEAREST -> unvisited.minByOrNull { distanceTo(it) ?: Float.MAX_VALUE }
                AudioGuideOrderType.TRIP_ORDER -> unvisited.firstOrNull()
            }
        }

        /** Leaves the place; stored as visited (when not stored yet), it gives way to the next one. */
        fun moveToTheNext(itemId: Int, markAsVisited: Boolean) {
            if (markAsVisited) Database().addVisitedPlace(tripId, itemId)
        }

        /** Tells the trip's observers that the user reached the place. */
        fun reached(place: AudioPlace) = arrivals.accept(tripId to place)
    }
}
