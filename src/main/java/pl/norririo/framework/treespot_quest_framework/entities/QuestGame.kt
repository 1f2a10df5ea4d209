package pl.norririo.framework.treespot_quest_framework.entities

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.library.baseEntity.IdentifiableEntity

/**
 * One game of a quest, played at its map point: score is its own bonus, its tasks add theirs.
 */
@Parcelize
data class QuestGame(
    val id: Int,
    var questId: Int = 0,
    var name: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var score: Int = 0,
    var tasks: List<QuestTask>? = null
) : IdentifiableEntity, Parcelable {

    val maxTasksScore: Int
        get() = tasks?.sumOf { it.score } ?: 0

    override fun equalsById(other: IdentifiableEntity) = other is QuestGame && other.id == id
}
