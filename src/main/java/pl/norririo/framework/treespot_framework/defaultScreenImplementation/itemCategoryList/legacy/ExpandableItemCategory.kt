package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy

import com.bignerdranch.expandablerecyclerview.model.Parent
import pl.norririo.framework.treespot_framework.entities.ItemCategory

/** A top category with its subcategories. */
class ItemCategoryWithChilds(val parentCategory: ItemCategory, val childCategories: List<ItemCategory>)

/** A category in a picker: whether it is ticked, and which of its subcategories are (by index). */
class ExpandableItemCategory(val itemCategory: ItemCategoryWithChilds) : Parent<ItemCategory> {
    var parentCheck = false
    val childCheck: MutableList<Boolean> = MutableList(itemCategory.childCategories.size) { false }

    override fun getChildList(): List<ItemCategory> = itemCategory.childCategories

    override fun isInitiallyExpanded() = false
}
