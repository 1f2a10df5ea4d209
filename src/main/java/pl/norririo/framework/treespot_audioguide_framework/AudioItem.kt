package pl.norririo.framework.treespot_audioguide_framework

import pl.norririo.library.baseEntity.Entity

/**
 * A place of an audio trip as the audio guide's screens show it. position is its place in the
 * trip's order, distanceFromUser is in metres (-1 without a location).
 */
class AudioItem(
    override val id: Int,
    val itemId: Int,
    val position: Int,
    val name: String,
    val isVisited: Boolean,
    val isCurrentPlace: Boolean,
    override val distanceFromUser: Number,
    val latitude: Double?,
    val longitude: Double?
) : Entity(id), DistanceEntity
