/*
 * Builds queries over the multimedia table through chained with, filter and sort calls, which
 * append to the inherited columns, joins, filter and sort lists. The data, role and title columns
 * depend on flags in DatabaseApplication.settings that are read when each method runs. The same
 * call chain can therefore select different columns under different settings.
 */
package pl.norririo.framework.treespot_database.sqlBuilder

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.framework.treespot_database.tables.treespotTable.MultimediaTable
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

class MultimediaSqlBuilder : BaseSqlBuilder() {

    override val tableName: String = "multimedia"

    override fun idColumn(): String = "multimedia.id"

    fun withAuthor(): MultimediaSqlBuilder {
        columns.add("multimedia.author")
        return this
    }

    fun withData(): MultimediaSqlBuilder {
        if (DatabaseApplication.settings.multimediaDataEnabled) columns.add("multimedia.data")
        return this
    }

    fun withType(): MultimediaSqlBuilder {
        columns.add("multimedia.type")
        return this
    }

    fun withRole(): MultimediaSqlBuilder {
        if (DatabaseApplication.settings.multimediaRoleEnabled) columns.add("multimedia.role")
        return this
    }

    fun withItemId(): MultimediaSqlBuilder {
        columns.add("multimedia.item_id")
        return this
    }

    /**
     * With translations enabled, a left outer join bound to the builder's language supplies the
     * title without requiring every multimedia row to have a translation. With translations
     * disabled, neither the join nor the column is added.
     */
    fun withTitle(): MultimediaSqlBuilder {
        if (DatabaseApplication.settings.multimediaTranslationEnabled) {
            joins += LeftOuterJoin(
                tableName = "multimedia_translation",
                onHostTableColumn = "multimedia.id",
                onJoinTableColumn = MultimediaTable.Translation.MULTIMEDIA_ID,
                where = Where.SimpleWhere("${MultimediaTable.Translation.LANG} = ?", language)
            )
            columns += MultimediaTable.Translation.TITLE
        }
        return this
    }

    fun filterByItemId(func: (String) -> FilterOption): MultimediaSqlBuilder {
        filterCreator.addToFilter("multimedia.item_id", func)
        return this
    }

    fun filterByType(func: (String) -> FilterOption): MultimediaSqlBuilder {
        filterCreator.addToFilter("multimedia.type", func)
        return this
    }

    fun filterByRole(func: (String) -> FilterOption): MultimediaSqlBuilder {
        filterCreator.addToFilter("multimedia.role", func)
        return this
    }

    /**
     * Passes the column multimedia.item_id together with the lambda to the sorter, instead of
     * calling the lambda here as the other sort methods in these builders do.
     */
    fun sortByOrdinary(func: (String) -> SortOption): MultimediaSqlBuilder {
        sortCreator.addToSorter("multimedia.item_id", func)
        return this
    }
}
