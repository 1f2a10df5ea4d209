package pl.norririo.framework.treespot_framework.taskFactories

import android.os.Bundle
import pl.norririo.framework.core.extensions.hasTask
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractSimpleItemListFragment
import pl.norririo.framework.treespot_framework.extensions.getCategoryType
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** The tasks a list screen runs on its list. */
object ItemListTaskFactory {
    enum class Tasks { LOAD_BY_CATEGORY_TYPE }

    /** Runs the arguments' tasks on the list: LOAD_BY_CATEGORY_TYPE lists items of the arguments' category type. */
    fun handle(arguments: Bundle, fragment: AbstractSimpleItemListFragment) {
        val type = arguments.getCategoryType()
        if (arguments.hasTask(Tasks.LOAD_BY_CATEGORY_TYPE) && type != null) {
            fragment.itemSqlBuilder = fragment.itemSqlBuilder.filterByType { FilterOption.EQ(it, type) }
            fragment.viewModel.loadItems(fragment.itemSqlBuilder)
        }
    }
}
