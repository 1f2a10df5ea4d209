package pl.norririo.library.sqlbuilder.filter

import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

object Options {

    /**
     * A comparison of a column with a value that is bound as an argument. addAnd and addOr join
     * another option onto this one in place, in brackets, and return this, so a result may be
     * used or ignored: EQ(a, 1).addOr(EQ(a, 2)).addAnd(EQ(b, 3)) is ((a = ? OR a = ?) AND b = ?).
     */
    sealed class FilterOption(column: String, operator: String, value: Any?) {
        private var expression = "$column $operator ?"
        private val args = mutableListOf(value)

        fun addAnd(other: FilterOption): FilterOption = link("AND", other)

        fun addOr(other: FilterOption): FilterOption = link("OR", other)

        private fun link(operator: String, other: FilterOption): FilterOption {
            expression = "($expression $operator ${other.expression})"
            args.addAll(other.args)
            return this
        }

        fun toWhere(): Where = Where(expression, args.toList())

        class EQ(column: String, value: Any?) : FilterOption(column, "=", value)
        class NEQ(column: String, value: Any?) : FilterOption(column, "!=", value)
        class GT(column: String, value: Any?) : FilterOption(column, ">", value)
        class LT(column: String, value: Any?) : FilterOption(column, "<", value)
    }
}
