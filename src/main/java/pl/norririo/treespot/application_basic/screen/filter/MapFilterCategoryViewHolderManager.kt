/*
 * Builds and binds the row views of an expandable category filter list, in which parent categories
 * hold child categories. The manager inflates the parent and child layouts and hands each view to
 * the matching inner holder. Both holders read and write the check flags kept on
 * ExpandableItemCategory: the parentCheck flag and the childCheck list. A parent tap copies the
 * parent's new flag to every child and refreshes the child range, while a child tap writes one
 * childCheck entry and refreshes its parent row. Every change then calls
 * onPickedCategoryListChange, which does nothing by default.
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

import java.util.Collections

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseFilterCategoryViewHolderManager
import pl.norririo.library.lists.recyclerView.expandable.BaseChildViewHolder
import pl.norririo.library.lists.recyclerView.expandable.BaseParentViewHolder
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R

/**
 * The callback is a plain constructor parameter, captured by the inner holders rather than stored
 * as a property.
 */
class MapFilterCategoryViewHolderManager(
    layoutInflater: LayoutInflater,
    onPickedCategoryListChange: () -> Unit = {}
) : BaseFilterCategoryViewHolderManager(layoutInflater) {
    override val filterCategoryParentLayoutId: Int
        get() = R.layout.filter_category_parent
    override val filterCategoryChildLayoutId: Int
        get() = R.layout.filter_category_child

    override fun createParentViewHolder(
        viewType: Int,
        parent: ViewGroup?
    ): BaseParentViewHolder<ExpandableItemCategory, ItemCategory> {
        return CategoryParentViewHolder(
            layoutInflater.inflate(
                filterCategoryParentLayoutId,
                parent,
                false
            )
        )
    }

    override fun createChildViewHolder(
        viewType: Int,
        parent: ViewGroup?
    ): BaseChildViewHolder<ExpandableItemCategory, ItemCategory> {
        return CategoryChildViewHolder(
            layoutInflater.inflate(
                filterCategoryChildLayoutId,
                parent,
                false
            )
        )
    }

    inner class CategoryParentViewHolder(itemView: View) :
        BaseParentViewHolder<ExpandableItemCategory, ItemCategory>(itemView) {
        /**
         * Here the checkbox image follows parentCheck directly instead of being derived from
         * childCheck, and taps on either the root layout or the whole row only flip that flag.
         */
        override fun bindEmpty(position: Int, parent: ExpandableItemCategory) {
            itemView.findViewById<TextView>(R.id.filter_category_parent_text).text =
                parent.itemCategory.parentCategory.name
            BaseTreespotApplication.imageManager.loadCategoryIcon(
                parent.itemCategory.parentCategory.id,
                itemView.findViewById(R.id.filter_category_parent_icon)
            )
            itemView.findViewById<ConstraintLayout>(R.id.root_layout).onClick {
                onEmptyParentClick(position)
            }
            itemView.onClick {
                onEmptyParentClick(position)
            }
            if (parent.parentCheck)
                itemView.findViewById<ImageView>(R.id.filter_parent_checkbox)
                    .setImageResource(R.drawable.checkbox_active)
            else
                itemView.findViewById<ImageView>(R.id.filter_parent_checkbox)
                    .setImageResource(R.drawable.checkbox_inactive)
        }

        override fun bind(position: Int, parent: ExpandableItemCategory) {
            itemView.findViewById<TextView>(R.id.filter_category_parent_text).text =
                parent.itemCategory.parentCategory.name
            // A tap flips the parent and copies the result to every child: with two of three
            // children checked, parentCheck is false, becomes true, and all three entries become
            // true.
            itemView.findViewById<ConstraintLayout>(R.id.root_layout).onClick {
                parent.parentCheck = !parent.parentCheck
                Collections.fill(parent.childCheck, parent.parentCheck)
                setCorrectDrawable(parent)
                // Child rows cache checkbox state, so the whole range from child 0 must rebind to
                // show the filled values.
                adapter?.notifyChildRangeChanged(position, 0, parent.childCheck.size)
                onPickedCategoryListChange()
            }
            // setCorrectDrawable overwrites parentCheck from the children, so on every bind the
            // parent flag is derived from childCheck and not kept independently.
            setCorrectDrawable(parent)
            BaseTreespotApplication.imageManager.loadCategoryIcon(
                parent.itemCategory.parentCategory.id,
                itemView.findViewById(R.id.filter_category_parent_icon)
            )
        }

        private fun onEmptyParentClick(position: Int) {
            parent.parentCheck = !parent.parentCheck
            // Rebinding the parent row makes the checkbox image match the flipped flag.
            adapter?.notifyParentChanged(position)
            onPickedCategoryListChange()
        }

        private fun setCorrectDrawable(parent: ExpandableItemCategory) {
            // The pair holds the icon resource and the parent flag that the children imply.
            val checkboxDrawableResult = getCheckboxDrawable(parent.childCheck)
            val drawableResId = checkboxDrawableResult.first
            parent.parentCheck = checkboxDrawableResult.second
            val checkboxDrawable =
                ContextCompat.getDrawable(BaseTreespotApplication.application, drawableResId)

            // The half state reuses the active icon at half opacity, so alpha must be reset to 1
            // in every other case because views are recycled.
            if (isHalfActive(checkboxDrawableResult)) {
                itemView.findViewById<ImageView>(R.id.filter_parent_checkbox).alpha = 0.5f
            } else
                itemView.findViewById<ImageView>(R.id.filter_parent_checkbox).alpha = 1.0f

            itemView.findViewById<ImageView>(R.id.filter_parent_checkbox).setImageDrawable(
                checkboxDrawable
            )
        }

        // All children checked: fully active; some checked: active icon but parent unchecked (half state)
        private fun getCheckboxDrawable(childCheck: List<Boolean>): Pair<Int, Boolean> {
            return when {
                // all on an empty list returns true, so a parent with no childCheck entries shows
                // as fully active with parentCheck set to true.
                childCheck.all { it } -> Pair(R.drawable.checkbox_active, true)
                childCheck.any { it } -> Pair(R.drawable.checkbox_active, false)
                else -> Pair(R.drawable.checkbox_inactive, false)
            }
        }

        /**
         * True only when some but not all children are checked: the active icon paired with a
         * false flag.
         */
        fun isHalfActive(checkboxDrawableResult: Pair<Int, Boolean>) =
            checkboxDrawableResult.first == R.drawable.checkbox_active && !checkboxDrawableResult.second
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
            // The checked state comes from the shared list, because a recycled CheckBox may still
            // show another child's state.
            itemView.findViewById<CheckBox>(R.id.filter_child_checkbox)?.isChecked =
                parent.childCheck[childPosition]
            // Reads the CheckBox after it has changed, so both callers must update the box before
            // calling this.
            val onClicked = {
                parent.childCheck[childPosition] =
                    itemView.findViewById<CheckBox>(R.id.filter_child_checkbox).isChecked
                adapter?.notifyParentChanged(parentPosition)
                onPickedCategoryListChange()
            }
            // A direct tap on the CheckBox toggles it before the listener runs, so onClicked
            // stores the new state.
            itemView.findViewById<CheckBox>(R.id.filter_child_checkbox)?.setOnClickListener {
                onClicked()
            }
            itemView.onClick {
                // A tap elsewhere on the row inverts the box by hand first, giving the same order
                // as a direct tap.
                itemView.findViewById<CheckBox>(R.id.filter_child_checkbox)?.let { checkBox ->
                    checkBox.isChecked = if (checkBox != null) !checkBox.isChecked else true
                }
                onClicked()
            }
            // Child icons are looked up by the child category's id, and parent icons by the parent
            // category's id.
            BaseTreespotApplication.imageManager.loadCategoryIcon(
                child.id,
                itemView.findViewById(R.id.filter_category_child_icon)
            )
        }
    }
}
