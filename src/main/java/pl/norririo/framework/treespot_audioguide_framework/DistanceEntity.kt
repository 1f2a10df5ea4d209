package pl.norririo.framework.treespot_audioguide_framework

/** Something shown with its distance from the user, in metres. */
interface DistanceEntity {
    val distanceFromUser: Number
}
