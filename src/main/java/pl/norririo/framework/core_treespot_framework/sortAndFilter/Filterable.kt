package pl.norririo.framework.core_treespot_framework.sortAndFilter

import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** A screen that narrows what it shows by filter options. */
interface Filterable {
    fun applyFilterOptions(filterOptions: Collection<FilterOption>)
}
