/*
 * One visited_place row: the trip and the item reached on it.
 */
package pl.norririo.library.audio_manager_library.model

data class VisitedPlace(val tripId: Int, val itemId: Int)
