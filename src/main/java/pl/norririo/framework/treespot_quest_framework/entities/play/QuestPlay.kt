package pl.norririo.framework.treespot_quest_framework.entities.play

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import pl.norririo.library.baseEntity.IdentifiableEntity
import pl.norririo.library.units_library.time.Second

/**
 * The player's play of a quest. Times are in seconds, 0 while not started or not finished;
 * password is what the player has revealed, "_" for each letter still hidden.
 */
@Parcelize
data class QuestPlay(
    val id: Int = 0,
    val questId: Int,
    var timeStart: Second = Second(0),
    var timeEnd: Second = Second(0),
    var password: String = "",
    var diploma: String = "",
    var synchronized: Boolean = false,
    var score: Int = 0
) : IdentifiableEntity, Parcelable {

    val state: QuestState
        get() = when {
            timeStart.value == 0L -> QuestState.NOT_STARTED
            timeEnd.value == 0L -> QuestState.STARTED
            else -> QuestState.FINISHED
        }

    override fun equalsById(other: IdentifiableEntity) = other is QuestPlay && other.id == id

    enum class QuestState { NOT_STARTED, STARTED, FINISHED }
}
