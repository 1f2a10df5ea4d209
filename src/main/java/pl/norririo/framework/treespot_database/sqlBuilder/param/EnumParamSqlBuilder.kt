package pl.norririo.framework.treespot_database.sqlBuilder.param

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * Builds queries over enum_param, the named values of enumerated params such as a route segment's
 * colour.
 */
class EnumParamSqlBuilder : BaseSqlBuilder() {

    override val tableName: String = "enum_param"

    override fun idColumn(): String = "enum_param.value"

    fun withValue(): EnumParamSqlBuilder {
        columns += "enum_param.value"
        return this
    }

    /** The names in the builder's language only. */
    fun withName(): EnumParamSqlBuilder {
        columns += "enum_param.name"
        filterCreator.addToFilter(FilterOption.EQ("enum_param.lang", language))
        return this
    }

    fun filterByParamId(func: (String) -> FilterOption): EnumParamSqlBuilder {
        filterCreator.addToFilter("enum_param.param_id", func)
        return this
    }
}
