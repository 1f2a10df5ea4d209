package pl.norririo.library.location_provider_library.extensions

import pl.norririo.library.location_provider_library.location.LocationState

/** Fixes closer than this many metres count as the same place. */
private const val SAME_LOCATION_METERS = 10f

/**
 * True for two fixes less than SAME_LOCATION_METERS apart, so small GPS jitter does not count as
 * a move, and for two states without a fix.
 */
fun LocationState.isTheSameLocation(other: LocationState): Boolean =
    if (this is LocationState.Success && other is LocationState.Success)
        location.distanceTo(other.location) < SAME_LOCATION_METERS
    else this !is LocationState.Success && other !is LocationState.Success
