package pl.norririo.library.sqlbuilder.sorter

/** Orders by a column, ascending or descending. */
sealed class SortOption(column: String, direction: String) {
    val sql = "$column $direction"

    class ASC(column: String) : SortOption(column, "ASC")
    class DESC(column: String) : SortOption(column, "DESC")
}
