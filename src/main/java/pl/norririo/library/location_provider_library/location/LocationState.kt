package pl.norririo.library.location_provider_library.location

import android.location.Location

/** The user's position as far as it is known. */
sealed class LocationState {
    data class Success(val location: Location) : LocationState()

    /** No fix yet, or the location permission was refused. */
    object NoLocation : LocationState()
}
