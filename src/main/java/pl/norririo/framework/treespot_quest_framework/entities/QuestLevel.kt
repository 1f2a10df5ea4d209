package pl.norririo.framework.treespot_quest_framework.entities

import pl.norririo.library.baseEntity.IdentifiableEntity

/** A player's level, reached with minValue points. */
data class QuestLevel(val id: Int, var name: String = "", var minValue: Int = 0) : IdentifiableEntity {
    override fun equalsById(other: IdentifiableEntity) = other is QuestLevel && other.id == id
}
