/*
 * Wraps one audio guide place as a cluster item for the map, titled and described by its name.
 */
package pl.norririo.treespot.application_audioguide.map

import pl.norririo.framework.treespot_audioguide_framework.AudioGuideClusterItem

data class AudioMarker(
    override val itemId: Int,
    var placeName: String,
    var placeLongitude: Double?,
    var placeLatitude: Double?,
    var visited: Boolean
) : AudioGuideClusterItem {
    override val snippet: String? get() = placeName

    /**
     * Null coordinates fall back to 0.0 instead of failing.
     */
    override val longitude: Double get() = placeLongitude ?: 0.0

    override val latitude: Double get() = placeLatitude ?: 0.0

    override val title: String? get() = placeName
}
