/*
 * Adapts the expandable list library to category rows. Creating view holders is delegated to the
 * manager, which is given this adapter on construction. Binding chooses between bind and bindEmpty
 * by whether a parent has children.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy

import android.view.ViewGroup
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.library.lists.recyclerView.expandable.BaseChildViewHolder
import pl.norririo.library.lists.recyclerView.expandable.BaseParentViewHolder
import pl.norririo.library.lists.recyclerView.expandable.ExpandableViewHolderManager

/** The category picker's list; a category without subcategories is bound as empty. */
class BaseCategoryRecyclerAdapter(
    parents: MutableList<ExpandableItemCategory>,
    private val manager: ExpandableViewHolderManager<ExpandableItemCategory, ItemCategory>
) : ExpandableRecyclerAdapter<ExpandableItemCategory, ItemCategory,
        BaseParentViewHolder<ExpandableItemCategory, ItemCategory>, BaseChildViewHolder<ExpandableItemCategory, ItemCategory>>(parents) {

    init {
        // The manager gets its adapter before any view holder is requested from it.
        manager.adapter = this
    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int) =
        manager.createParentViewHolder(viewType, parentViewGroup)

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int) =
        manager.createChildViewHolder(viewType, childViewGroup)

    /**
     * A parent with an empty child list, such as a category with no subcategories, goes to
     * bindEmpty; all others go to bind.
     */
    override fun onBindParentViewHolder(
        parentViewHolder: BaseParentViewHolder<ExpandableItemCategory, ItemCategory>, parentPosition: Int, parent: ExpandableItemCategory
    ) = if (parent.childList.isEmpty()) parentViewHolder.bindEmpty(parentPosition, parent) else parentViewHolder.bind(parentPosition, parent)

    /**
     * The child's parent is looked up by parentPosition in parentList and passed along with both
     * positions.
     */
    override fun onBindChildViewHolder(
        childViewHolder: BaseChildViewHolder<ExpandableItemCategory, ItemCategory>, parentPosition: Int, childPosition: Int, child: ItemCategory
    ) = childViewHolder.bind(parentPosition, childPosition, parentList[parentPosition], child)
}
