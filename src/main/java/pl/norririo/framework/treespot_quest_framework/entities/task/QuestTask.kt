package pl.norririo.framework.treespot_quest_framework.entities.task

import android.os.Parcelable

import java.util.Date

import kotlinx.android.parcel.Parcelize

import pl.norririo.library.baseEntity.IdentifiableEntity

/**
 * One task of a game, shown as a web page: text asks, data holds the answers or choices, attachment
 * names its media.
 */
@Parcelize
data class QuestTask(
    val id: Int,
    var questGameId: Int = 0,
    var type: QuestTaskType = QuestTaskType.Text,
    var required: Boolean = false,
    var attachment: String? = null,
    var data: String = "",
    var text: String = "",
    var dateModify: Date? = null,
    var score: Int = 0
) : IdentifiableEntity, Parcelable {
    override fun equalsById(other: IdentifiableEntity) = other is QuestTask && other.id == id
}
