package pl.norririo.library.sqlbuilder.sorter

/** Gathers a builder's sort options; the first one added orders first. */
class SortCreator {
    private val options = mutableListOf<SortOption>()

    fun addToSorter(option: SortOption) {
        options += option
    }

    /** func gets the column and returns the order on it. */
    fun addToSorter(column: String, func: (String) -> SortOption) = addToSorter(func(column))

    /** The ORDER BY list, or null when nothing was added. */
    fun toSql(): String? = options.takeIf { it.isNotEmpty() }?.joinToString { it.sql }
}
