package pl.norririo.library.augmented_reality_library

/** A place shown in augmented reality; its distance (m) and bearing (degrees) from the user follow the user. */
class POI(val name: String, val description: String, val latitude: Double, val longitude: Double, val itemId: Int) {
    var distanceFromUser: Double = 0.0
    var bearingFromUser: Double = 0.0
}
