package pl.norririo.framework.treespot_quest_framework.entities

import android.location.Location
import android.os.Parcelable

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.baseEntity.IdentifiableEntity

/**
 * A quest (city game): its games are played at map points from its start point. distance is in
 * kilometres, duration in minutes; password is the full password in the current language.
 */
@Parcelize
data class Quest(
    val id: Int,
    var name: String = "",
    var description: String = "",
    var password: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var distance: Double = 0.0,
    var duration: Int = 0,
    var state: QuestPlay.QuestState = QuestPlay.QuestState.NOT_STARTED,
    val distanceFromUser: String = "",
    val numberDistanceFromUser: Float = Float.MAX_VALUE,
    var games: List<QuestGame>? = null
) : IdentifiableEntity, Parcelable {

    @IgnoredOnParcel
    val customAttributes: HashMap<String, Any?> = hashMapOf()

    val position: Location
        get() = Location("").also {
            it.latitude = latitude
            it.longitude = longitude
        }

    /** The distance in metres from the location to the start point, and its text. */
    fun calculateDistanceFromUser(location: Location): Pair<Float, String> {
        val metres = location.distanceTo(position)
        return metres to metres.toDistanceStringFormat()
    }

    override fun equalsById(other: IdentifiableEntity) = other is Quest && other.id == id
}
