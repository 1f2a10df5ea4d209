package pl.norririo.framework.treespot_framework.entities.param

import pl.norririo.library.baseEntity.IdentifiableEntity

/** A named value of an enumerated param. */
data class EnumParam(val value: Int, val name: String) : IdentifiableEntity {
    override fun equalsById(other: IdentifiableEntity) = other is EnumParam && other.value == value
}

/** An item's value of a numeric param. */
data class IntParam(val itemId: Int, val paramId: Int, val value: Int) : IdentifiableEntity {
    override fun equalsById(other: IdentifiableEntity) =
        other is IntParam && other.itemId == itemId && other.paramId == paramId
}
