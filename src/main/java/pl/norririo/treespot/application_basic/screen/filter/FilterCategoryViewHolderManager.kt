/*
 * Builds and binds the rows of a two-level category filter list and turns the ticked rows into a
 * selection. Each ExpandableItemCategory holds the state: parentCheck for the top-level category,
 * and childCheck with one flag per child category, matched by index to
 * itemCategory.childCategories. Clicks in the parent and child holders write those flags, ask the
 * adapter to redraw the affected rows, and then call onPickedCategoryListChange. Callers read the
 * same list back through gatherSelectedCount, gatherCategoryIds or gatherFilterOptions. The two id
 * gatherers return nothing until the base class's adapter is set.
 */
package pl.norririo.treespot.application_basic.screen.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bignerdranch.expandablerecyclerview.model.Parent

import java.util.Collections

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.framework.treespot_framework.staticFactories.fromCategoryIdsInItem
import pl.norririo.library.lists.recyclerView.expandable.BaseChildViewHolder
import pl.norririo.library.lists.recyclerView.expandable.BaseParentViewHolder
import pl.norririo.library.lists.recyclerView.expandable.ExpandableViewHolderManager
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R

/**
 * The holders are inner classes so they can reach adapter, the layout ids and
 * onPickedCategoryListChange. The callback is a var, so it can be replaced after construction, and
 * by default it does nothing.
 */
open class FilterCategoryViewHolderManager(
    layoutInflater: LayoutInflater,
    var onPickedCategoryListChange: () -> Unit = {}
): ExpandableViewHolderManager<ExpandableItemCategory, ItemCategory>(layoutInflater) {

    // These ids are open so a subclass can supply its own row layouts. Those layouts must still
    // contain the view ids the holders look up, such as root_layout and filter_parent_checkbox.
    protected open val filterCategoryParentLayoutId = R.layout.filter_category_parent
    protected open val filterCategoryChildLayoutId = R.layout.filter_category_child

    // Every parent row reports view type 0 and every child row type 1. The create methods below
    // ignore the viewType they receive.
    override fun getParentType(parentPosition: Int, parent: Parent<ItemCategory>): Int =
        0
    override fun getChildType(parentPosition: Int, childPosition: Int, child: ItemCategory): Int {
        return 1
    }
    override fun createParentViewHolder(
        viewType: Int,
        parent: ViewGroup?
    ): BaseParentViewHolder<ExpandableItemCategory, ItemCategory> {
        // The row is inflated with attachToRoot false because the RecyclerView adds the row view
        // itself.
        return CategoryParentViewHolder(
            layoutInflater.inflate(filterCategoryParentLayoutId, parent, false)
        )
    }
    override fun createChildViewHolder(
        viewType: Int,
        parent: ViewGroup?
    ): BaseChildViewHolder<ExpandableItemCategory, ItemCategory> {
        return CategoryChildViewHolder(
            layoutInflater.inflate(filterCategoryChildLayoutId, parent, false)
        )
    }
    // With no adapter attached this returns null rather than an empty option; otherwise the
    // checked ids go to fromCategoryIdsInItem.
    open fun gatherFilterOptions(list: List<ExpandableItemCategory>): FilterOption? =
        if (adapter != null) {
            gatherCategoryIds(list).fromCategoryIdsInItem()
        } else null
    // A checked parent counts as one on top of its checked children: parentCheck true with
    // childCheck [true, false, true] gives 2 + 1 = 3.
    fun gatherSelectedCount(list: List<ExpandableItemCategory>) =
        list.sumBy { categoryWrapper ->
            val childCount = categoryWrapper.childCheck.filter { it }.size
            val parentSelection = if(categoryWrapper.parentCheck) { 1 } else { 0 }
            childCount + parentSelection
        }
    // Ids come out in list order, with each parent's id before the ids of its checked children.
    fun gatherCategoryIds(list: List<ExpandableItemCategory>): List<Int> =
        if (adapter != null) {
            val idList = mutableListOf<Int>()
            for (categoryWrapper in list) {
                if (categoryWrapper.parentCheck) {
                    idList.add(categoryWrapper.itemCategory.parentCategory.id)
                }
                // zip pairs flags with children by index and stops at the shorter list, so extra
                // flags or extra children are skipped instead of throwing.
                val zippedList = categoryWrapper.childCheck.zip(categoryWrapper.itemCategory.childCategories)
                for (childPair in zippedList) {
                    if (childPair.first) {
                        idList.add(childPair.second.id)
                    }
                }
            }
            idList
        } else {
            emptyList()
        }
    inner class CategoryParentViewHolder(itemView: View) :
        BaseParentViewHolder<ExpandableItemCategory, ItemCategory>(itemView) {

        /**
         * The click listener flips parentCheck, copies it onto every child flag and redraws the
         * icon. It then refreshes all of this parent's child rows from index 0 so their checkboxes
         * match.
         */
        override fun bind(position: Int, parent: ExpandableItemCategory) {
            itemView.findViewById<TextView>(R.id.filter_category_parent_text).text = parent.itemCategory.parentCategory.name
            itemView.findViewById<ConstraintLayout>(R.id.root_layout).onClick {
                parent.parentCheck = !parent.parentCheck
                Collections.fill(parent.childCheck, parent.parentCheck)
                setCorrectDrawable(parent)
                adapter?.notifyChildRangeChanged(position, 0, parent.childCheck.size)
                onPickedCategoryListChange.invoke()
            }
            // This runs on every bind, so parentCheck is recomputed from childCheck each time.
            // When a child toggle rebinds this row, the parent flag and icon catch up with the
            // children.
            setCorrectDrawable(parent)
            BaseTreespotApplication.imageManager.loadCategoryIcon(
                parent.itemCategory.parentCategory.id,
                itemView.findViewById(R.id.filter_category_parent_icon)
            )
        }
        /**
         * Unlike bind, this path never touches childCheck. A click only toggles parentCheck, and
         * the icon comes straight from that flag, without the alpha that setCorrectDrawable
         * applies.
         */
        override fun bindEmpty(position: Int, parent: ExpandableItemCategory) {
            itemView.findViewById<TextView>(R.id.filter_category_parent_text).text = parent.itemCategory.parentCategory.name
            BaseTreespotApplication.imageManager.loadCategoryIcon(
                parent.itemCategory.parentCategory.id,
                itemView.findViewById(R.id.filter_category_parent_icon)
            )
            itemView.findViewById<ConstraintLayout>(R.id.root_layout).onClick {
                onEmptyParentClick(position)
            }
            // The same handler is also attached to the whole row, so taps outside root_layout
            // toggle the flag too.
            itemView.onClick {
                this.onEmptyParentClick(position)
            }
            if(parent.parentCheck){
                itemView.findViewById<ImageView>(R.id.filter_parent_checkbox).setImageResource(R.drawable.checkbox_active)
            } else {
                itemView.findViewById<ImageView>(R.id.filter_parent_checkbox).setImageResource(R.drawable.checkbox_inactive)
            }
        }
        /**
         * This reads parent from the holder rather than from an argument, then asks the adapter to
         * redraw this row.
         */
        private fun onEmptyParentClick(position: Int) {
            parent.parentCheck = !parent.parentCheck
            adapter?.notifyParentChanged(position)
            onPickedCategoryListChange.invoke()
        }
        /**
         * This writes parentCheck as a side effect. [true, true] sets it true with the full icon;
         * [true, false] gives the active icon at half opacity with parentCheck false; [false,
         * false] gives the inactive icon.
         */
        private fun setCorrectDrawable(parent: ExpandableItemCategory) {
            val pair = getCheckboxDrawable(parent.childCheck)
            val drawable = ContextCompat.getDrawable(BaseTreespotApplication.application, pair.first)
            parent.parentCheck = pair.second
            if(isHalfActive(pair)){
                itemView.findViewById<ImageView>(R.id.filter_parent_checkbox).alpha = 0.5f
            } else {
                itemView.findViewById<View>(R.id.filter_parent_checkbox).alpha = 1f
            }
            itemView.findViewById<ImageView>(R.id.filter_parent_checkbox).setImageDrawable(drawable)
        }
        // Some but not all children checked: active icon with the parent left unchecked
        private fun getCheckboxDrawable(childCheck: List<Boolean>): Pair<Int, Boolean> =
            when {
                // An empty childCheck also matches here, because all on an empty list is true, so
                // a parent without children gets parentCheck true.
                childCheck.all { it } -> R.drawable.checkbox_active to true
                childCheck.any { it } -> R.drawable.checkbox_active to false
                else -> R.drawable.checkbox_inactive to false
            }
        /**
         * True only in the some-checked case, where the active icon is paired with false.
         */
        fun isHalfActive(pair: Pair<Int, Boolean>) =
            pair.first == R.drawable.checkbox_active && !pair.second
    }
    inner class CategoryChildViewHolder(itemView: View) :
        BaseChildViewHolder<ExpandableItemCategory, ItemCategory>(itemView) {
        override fun bind(
            parentPosition: Int,
            childPosition: Int,
            parent: ExpandableItemCategory,
            child: ItemCategory
        ) {
            itemView.findViewById<TextView>(R.id.filter_category_child_name)?.text = child.name
            // The checked state lives in parent.childCheck rather than in the view, so a recycled
            // row is reset from that list on each bind.
            itemView.findViewById<CheckBox>(R.id.filter_child_checkbox)?.isChecked = parent.childCheck[childPosition]
            // The checkbox and the whole row both call onClicked, which reads the checkbox instead
            // of taking a value. A CheckBox has already toggled itself when its click listener
            // runs, and the row handler flips the box by hand first, so both paths leave it
            // holding the new state.
            val onClickListener = { view: View ->
                onClicked(parent, childPosition, parentPosition)
            }
            itemView.findViewById<CheckBox>(R.id.filter_child_checkbox)?.setOnClickListener {
                onClickListener.invoke(it)
            }
            itemView.onClick {
                itemView.findViewById<CheckBox>(R.id.filter_child_checkbox)?.isChecked =
                    itemView.findViewById<CheckBox>(R.id.filter_child_checkbox)?.isChecked != true
                onClickListener.invoke(it)
            }
            BaseTreespotApplication.imageManager.loadCategoryIcon(
                child.id,
                itemView.findViewById(R.id.filter_category_child_icon)
            )
        }
        private fun onClicked(
            parent: ExpandableItemCategory,
            childPosition: Int,
            parentPosition: Int
        ) {
            val childCheck = parent.childCheck
            val box = itemView.findViewById<CheckBox>(R.id.filter_child_checkbox)
            // The box state is copied into the shared list, then the parent row is rebound so
            // setCorrectDrawable recomputes parentCheck and its icon from the updated flags.
            childCheck[childPosition] = box.isChecked
            adapter?.notifyParentChanged(parentPosition)
            onPickedCategoryListChange.invoke()
        }
    }
}
