/*
 * Provides a map variant of the category dialog that swaps in its own layout and view holder
 * manager. It publishes the gathered filter to the view model when the dialog closes. The title
 * becomes a pluralised count of the checked parents.
 */
package pl.norririo.treespot.application_basic.screen.filter

import android.content.DialogInterface
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.treespot.application_basic.R

class MapFilterCategoryDialog : FilterCategoryDialog() {

    override val viewHolderManagerBase by lazy { MapFilterCategoryViewHolderManager(layoutInflater) }

    override val layoutId = R.layout.fragment_map_category_dialog

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A null result publishes no filter, but the dismissal event below is still sent every
        // time.
        gatherFilterOptions()?.apply {
            viewModel.filterSubject.onNext(listOf(this))
        }
        viewModel.dismissedDialogSubject.onNext(true)
    }

    override fun onPickedCategoryStateChanged(list: List<ExpandableItemCategory>) {
        val filtered = list.filter { it.parentCheck }

        // The count is passed twice: once to choose the plural form and once as the format
        // argument, for example "3" with the form for three.
        val categoryTitle = resources.getQuantityString(R.plurals.categories_size, filtered.size, filtered.size)

        (parentFragment as? CategoryFilterTitleListener)?.onNewCategoryTitle(categoryTitle)
    }
}
