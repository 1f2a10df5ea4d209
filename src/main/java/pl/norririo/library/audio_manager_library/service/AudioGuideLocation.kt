package pl.norririo.library.audio_manager_library.service

import android.location.Location
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/** The user's location as the audio guide's location service last heard it. */
class AudioGuideLocation {
    private val relay = BehaviorRelay.create<Location>()

    val updates: Observable<Location> = relay

    val last: Location? get() = relay.value

    fun accept(location: Location) = relay.accept(location)
}
