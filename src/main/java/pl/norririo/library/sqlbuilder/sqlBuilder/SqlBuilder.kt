package pl.norririo.library.sqlbuilder.sqlBuilder

import pl.norririo.library.sqlbuilder.filter.FilterCreator
import pl.norririo.library.sqlbuilder.sorter.SortCreator
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Join

/**
 * Builds one SELECT over tableName. Subclasses add columns, joins, filters and sorting, then
 * buildSql renders them with every value as a bound argument. The id column always comes first,
 * repeated columns and joins are rendered once, and the filters are AND-ed.
 */
abstract class SqlBuilder {
    abstract val tableName: String

    abstract fun idColumn(): String

    protected val columns = mutableListOf<String>()
    protected val joins = mutableListOf<Join>()

    /** Other tables the query reads, registered beside the joins that reach them. */
    protected val tables: MutableCollection<String> = linkedSetOf()
    protected val filterCreator = FilterCreator()
    protected val sortCreator = SortCreator()
    private var distinct = true

    fun removeDistinct(): SqlBuilder {
        distinct = false
        return this
    }

    open fun buildSql(distinct: Boolean = this.distinct): RawSql {
        val joinList = joins.distinct()
        val where = filterCreator.toWhere()
        val sql = StringBuilder(if (distinct) "SELECT DISTINCT " else "SELECT ")
            .append((listOf(idColumn()) + columns).distinct().joinToString())
            .append(" FROM ").append(tableName)
        joinList.forEach { sql.append(' ').append(it.sql) }
        where?.let { sql.append(" WHERE ").append(it.expression) }
        sortCreator.toSql()?.let { sql.append(" ORDER BY ").append(it) }
        val args = joinList.flatMap { it.args } + where?.args.orEmpty()
        return RawSql(sql.toString(), args.map { it.toString() })
    }
}
