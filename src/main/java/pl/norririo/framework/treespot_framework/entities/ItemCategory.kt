package pl.norririo.framework.treespot_framework.entities

import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.library.baseEntity.Entity

/** A category of items; parentId is 0 for a top category. */
data class ItemCategory(
    override val id: Int,
    var name: String = "",
    var type: CategoryType = CategoryType.ERROR,
    var parentId: Int = 0,
    var sequence: Int = 0
) : Entity(id)
