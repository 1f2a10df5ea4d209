package pl.norririo.library.location_provider_library.location

/** The latest state a LocationProvider stream emitted, so a new screen can start from it. */
object LastLocation {
    @Volatile
    var lastUserLocation: LocationState = LocationState.NoLocation
}
