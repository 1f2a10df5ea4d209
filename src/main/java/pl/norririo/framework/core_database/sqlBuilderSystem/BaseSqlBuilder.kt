package pl.norririo.framework.core_database.sqlBuilderSystem

import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * A query builder over the content database, reading translations in the language current when it
 * is made.
 */
abstract class BaseSqlBuilder : SqlBuilder() {

    protected val language: String = LanguageManager.currentLocale?.language ?: "pl"

    open fun filterById(func: (String) -> FilterOption): BaseSqlBuilder {
        filterCreator.addToFilter(idColumn(), func)
        return this
    }
}
