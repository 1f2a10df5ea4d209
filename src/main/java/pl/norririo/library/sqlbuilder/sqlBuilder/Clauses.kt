package pl.norririo.library.sqlbuilder.sqlBuilder

object Clauses {

    /**
     * A condition whose values are bound to its ? placeholders, in order. Two conditions with the
     * same text and values are equal.
     */
    open class Where(val expression: String, val args: List<Any?>) {

        class SimpleWhere(expression: String, value: Any?) : Where(expression, listOf(value))

        override fun equals(other: Any?) =
            other is Where && other.expression == expression && other.args == args

        override fun hashCode() = 31 * expression.hashCode() + args.hashCode()
    }

    /**
     * Joins tableName on onHostTableColumn = onJoinTableColumn, AND-ed with where when given.
     * Equal joins render the same text, so a builder can drop repeats.
     */
    abstract class Join(
        type: String,
        tableName: String,
        onHostTableColumn: String,
        onJoinTableColumn: String,
        where: Where?
    ) {
        val sql = "$type $tableName ON $onHostTableColumn = $onJoinTableColumn" +
            where?.let { " AND (${it.expression})" }.orEmpty()
        val args: List<Any?> = where?.args.orEmpty()

        override fun equals(other: Any?) = other is Join && other.sql == sql && other.args == args

        override fun hashCode() = 31 * sql.hashCode() + args.hashCode()
    }

    class InnerJoin(
        tableName: String,
        onHostTableColumn: String,
        onJoinTableColumn: String,
        where: Where? = null
    ) : Join("INNER JOIN", tableName, onHostTableColumn, onJoinTableColumn, where)

    /** Keeps host rows with no match; the joined table's columns come back null for them. */
    class LeftOuterJoin(
        tableName: String,
        onHostTableColumn: String,
        onJoinTableColumn: String,
        where: Where? = null
    ) : Join("LEFT OUTER JOIN", tableName, onHostTableColumn, onJoinTableColumn, where)
}
