package pl.norririo.library.sqlbuilder.filter

import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

/** Gathers a builder's filter options; every option must hold. */
class FilterCreator {
    private val options = mutableListOf<FilterOption>()

    fun addToFilter(option: FilterOption) {
        options += option
    }

    /** func gets the column and returns the condition on it. */
    fun addToFilter(column: String, func: (String) -> FilterOption) = addToFilter(func(column))

    /** All options joined with AND, or null when there are none. */
    fun toWhere(): Where? = options.map { it.toWhere() }
        .reduceOrNull { all, next -> Where("${all.expression} AND ${next.expression}", all.args + next.args) }
}
