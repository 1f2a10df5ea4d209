/*
 * Sets up a dialog for choosing filter categories, with a confirm button that closes it. The first
 * time the dialog receives the category list, it clears every check and then re-checks only what
 * its arguments ask for. It then reports a summary title to the parent fragment. Later lists pass
 * through unchanged, so the user's own picks are never overwritten.
 */
package pl.norririo.treespot.application_basic.screen.filter

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.extensions.getCategoryId
import pl.norririo.framework.treespot_framework.extensions.getCategoryIds
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseFilterCategoryDialog
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseFilterCategoryViewHolderManager
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import java.util.Collections

open class FilterCategoryDialog : BaseFilterCategoryDialog() {

    override val layoutId = R.layout.fragment_category_filter_dialog

    override val viewHolderManagerBase by lazy { BaseFilterCategoryViewHolderManager(layoutInflater) }

    /**
     * Guards the one-time reset. After the first list it stays false for the life of the dialog.
     */
    var first = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val confirm: AppCompatTextView = requireView().findViewById(R.id.confirm)
        confirm.onClick { dismiss() }
    }

    // A category id of -1 checks all categories
    override fun linkBeforeParentListSet(parentList: List<ExpandableItemCategory>): List<ExpandableItemCategory> {
        // On later calls the list is returned as is, without calling the parent implementation.
        if (!first) {
            return parentList
        }
        first = false
        parentList.forEach {
            it.parentCheck = false
            Collections.fill(it.childCheck, false)
        }
        // A single category id takes precedence over the id list. If neither is set, everything
        // stays unchecked.
        val categoryId = arguments?.getCategoryId()
        val categoryIds = arguments?.getCategoryIds()
        when {
            // With -1 the method returns early, so onPickedCategoryStateChanged is not called for
            // this case.
            categoryId == -1 -> {
                parentList.forEach {
                    it.parentCheck = true
                    Collections.fill(it.childCheck, true)
                }
                return super.linkBeforeParentListSet(parentList)
            }
            categoryId != null -> findAndFillCategories(parentList, categoryId)
            // For example, ids [3, 7] check the parents with ids 3 and 7 and all of their
            // children. Ids with no matching parent are skipped.
            categoryIds != null -> categoryIds.forEach {
                findAndFillCategories(parentList, it)
            }
        }

        // Reports the title for the checks that were just restored from the arguments.
        onPickedCategoryStateChanged(parentList)

        return super.linkBeforeParentListSet(parentList)
    }

    private fun findAndFillCategories(parentList: List<ExpandableItemCategory>, categoryId: Int) {
        // Only the first parent with a matching id is checked. If none matches, nothing changes.
        parentList.find { it.itemCategory.parentCategory.id == categoryId }?.apply {
            parentCheck = true
            Collections.fill(childCheck, true)
        }
    }

    /**
     * Only parent checks count toward the title. Exactly one picks that category's name, more than
     * one picks the fixed multi-category text, and none picks the any-category text. The title
     * reaches the parent fragment only if it implements CategoryFilterTitleListener.
     */
    override fun onPickedCategoryStateChanged(list: List<ExpandableItemCategory>) {
        val filtered = list.filter { it.parentCheck }

        val categoryTitle = when {
            filtered.size == 1 -> {
                filtered.first().itemCategory.parentCategory.name
            }
            filtered.size > 1 -> {
                "Wiele kategorii"
            }
            else -> {
                "Dowolna kategoria"
            }
        }

        (parentFragment as? CategoryFilterTitleListener)?.onNewCategoryTitle(categoryTitle)
    }
}
