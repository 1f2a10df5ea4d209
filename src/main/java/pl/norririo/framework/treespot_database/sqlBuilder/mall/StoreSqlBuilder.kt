/*
 * Assembles a SELECT over the store table by letting callers opt into columns, joins, filters and
 * sorting one call at a time. Column methods append plain or subquery expressions to the inherited
 * columns list; methods that need translated or related data also push joins; filter and sort
 * methods hand options to the inherited filterCreator and sortCreator. Every public method returns
 * the same instance, so calls chain in any order. The two overrides give the base class the table
 * name and the qualified id column. withAll bundles every column method but none of the filter or
 * sort methods.
 */
package pl.norririo.framework.treespot_database.sqlBuilder.mall

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.framework.treespot_database.tables.mallTable.ArticleTable
import pl.norririo.framework.treespot_database.tables.mallTable.StoreTable
import pl.norririo.framework.treespot_database.types.PlannerType
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

class StoreSqlBuilder : BaseSqlBuilder(){

    override val tableName: String
        get() = StoreTable.TABLE_NAME

    /**
     * Qualified as store.id so the id stays unambiguous once joined tables that also have an id
     * column, such as planner, are in the query.
     */
    override fun idColumn(): String = StoreTable.Columns.ID

    fun withPhotoId(): StoreSqlBuilder {
        // Correlated subquery that takes the multimedia linked to this store with the lowest
        // sequence value, keeping only the first through LIMIT 1. A store with no linked
        // multimedia gets NULL. The result is aliased to the unqualified photo_id.
        columns += "(SELECT store_has_multimedia.multimedia_id FROM store_has_multimedia WHERE store_has_multimedia.store_id = ${StoreTable.Columns.ID} ORDER BY store_has_multimedia.sequence LIMIT 1) as ${StoreTable.Columns.PHOTO_ID}"

        return this
    }

    fun withOldCode(): StoreSqlBuilder {
        columns += StoreTable.Columns.OLD_CODE

        return this
    }

    fun withNewOpen(): StoreSqlBuilder {
        columns += StoreTable.Columns.NEW_OPEN

        return this
    }



    fun withThumbId(): StoreSqlBuilder {
        columns += StoreTable.Columns.THUMB_ID

        return this
    }

    fun withAddress(): StoreSqlBuilder {
        columns += StoreTable.Columns.ADDRESS

        return this
    }

    fun withLevel(): StoreSqlBuilder {
        columns += StoreTable.Columns.LEVEL

        return this
    }

    fun withCode(): StoreSqlBuilder {
        columns += StoreTable.Columns.CODE

        return this
    }

    fun withEmail(): StoreSqlBuilder {
        columns += StoreTable.Columns.EMAIL

        return this
    }

    fun withWww(): StoreSqlBuilder {
        columns += StoreTable.Columns.WWW

        return this
    }

    fun withPhone(): StoreSqlBuilder {
        columns += StoreTable.Columns.PHONE

        return this
    }

    fun withLogo(): StoreSqlBuilder {
        columns += StoreTable.Columns.LOGO

        return this
    }

    fun withLogoApp(): StoreSqlBuilder {
        columns += StoreTable.Columns.LOGO_APP

        return this
    }

    fun withSundayOpenedEnabled(): StoreSqlBuilder {
        // The column is added only when the global setting is on; otherwise this call changes
        // nothing, so code reading the results cannot count on a sunday_opened column.
        if (DatabaseApplication.settings.sundayOpenedEnabled) {
            columns += StoreTable.Columns.SUNDAY_OPENED
        }

        return this
    }

    fun withName(): StoreSqlBuilder {
        // Inner join on the translation table, with the language bound to the ? placeholder.
        // Stores that have no translation row in that language drop out of the result entirely.
        joins += InnerJoin(
            table = StoreTable.Translation.TABLE_NAME,
            column = StoreTable.Columns.ID,
            foreignColumn = StoreTable.Translation.STORE_ID,
            where = Where.SimpleWhere("${StoreTable.Translation.LANG} = ?", language)
        )

        columns += StoreTable.Translation.NAME

        return this
    }

    fun withDescription(): StoreSqlBuilder {
        joins += InnerJoin(
            table = StoreTable.Translation.TABLE_NAME,
            column = StoreTable.Columns.ID,
            foreignColumn = StoreTable.Translation.STORE_ID,
            where = Where.SimpleWhere("${StoreTable.Translation.LANG} = ?", language)
        )

        columns += StoreTable.Translation.DESCRIPTION

        return this
    }

    fun withHasPromotions(): StoreSqlBuilder {
        // Counts the articles linked to this store whose expiry is at or after SQLite's current
        // time, or that have no expiry at all. The result is a count, not a flag: a store with two
        // such articles gets 2, and a store with none gets 0.
        columns += "(" +
                "SELECT COUNT(*) FROM article_has_store" +
                " JOIN ${ArticleTable.TABLE_NAME} ON ${ArticleTable.Columns.ID} = article_has_store.article_id" +
                " WHERE article_has_store.store_id = ${StoreTable.Columns.ID}" +
                " AND (${ArticleTable.Columns.DATE_EXPIRE} >= DATETIME('now') OR ${ArticleTable.Columns.DATE_EXPIRE} IS NULL)" +
                ") as ${StoreTable.Columns.HAS_PROMOTIONS}"

        return this
    }

    fun filterOnlyWithOpenTime(): StoreSqlBuilder {
        // The inner join keeps only stores that have a store_open_time row, which is what makes
        // this method a filter as well as a column selection.
        joins += InnerJoin(
            table = "store_open_time",
            column = StoreTable.Columns.ID,
            foreignColumn = "store_open_time.store_id",
        )

        addOpenTimeColumns()

        return this
    }

    fun withOpenTime(): StoreSqlBuilder {
        // The left outer join keeps stores without opening hours; for those stores all fourteen
        // time columns come back NULL.
        joins += LeftOuterJoin(
            table = "store_open_time",
            column = StoreTable.Columns.ID,
            foreignColumn = "store_open_time.store_id",
        )

        addOpenTimeColumns()

        return this
    }

    fun filterByNewOpen(func: (String) -> FilterOption): StoreSqlBuilder {
        // The lambda receives the column name new_open and builds the option from it, for example
        // FilterOption.EQ(it, value).
        filterCreator.addToFilter(column = StoreTable.Columns.NEW_OPEN, func = func)

        return this
    }

    fun filterByCategoryId(func: (String) -> FilterOption): StoreSqlBuilder {
        // The option is built against the link table's category_id, so the join below must be
        // present for the column to resolve. The inner join also drops stores that have no
        // category link.
        val option = func("store_has_category.category_id")

        filterCreator.addToFilter(option)

        joins += InnerJoin(
            table = "store_has_category",
            column = StoreTable.Columns.ID,
            foreignColumn = "store_has_category.store_id",
        )

        return this
    }

    fun filterByDiscountId(func: (String) -> FilterOption): StoreSqlBuilder {
        // Filters on the article id in the article_has_store link table and joins that table to
        // store, so only stores linked to a matching article remain.
        val option = func("article_has_store.article_id")

        filterCreator.addToFilter(option)

        joins += InnerJoin(
            table = "article_has_store",
            column = StoreTable.Columns.ID,
            foreignColumn = "article_has_store.store_id",
        )

        return this
    }

    fun filterByPlanner(): StoreSqlBuilder {
        // Matches planner.id against the store id, and the join condition also requires the
        // planner row to be of the store type. Stores without such a row are excluded.
        joins += InnerJoin(
            table = "planner",
            column = StoreTable.Columns.ID,
            foreignColumn = "planner.id",
            where = FilterOption.EQ("planner.type", PlannerType.STORE).toWhere(),
        )

        return this
    }

    fun sortByName(func: (String) -> SortOption): StoreSqlBuilder {
        // Sorts on the translated name, which resolves only if store_translation is joined; here
        // only withName or withDescription add that join.
        sortCreator.addToSorter(func(StoreTable.Translation.NAME))

        return this
    }

    /**
     * Adds fourteen columns: the seven day_N_start columns first, then the seven day_N_end
     * columns. The caller must have joined store_open_time first, as both callers do.
     */
    private fun addOpenTimeColumns() {
        columns += "store_open_time.day_1_start"
        columns += "store_open_time.day_2_start"
        columns += "store_open_time.day_3_start"
        columns += "store_open_time.day_4_start"
        columns += "store_open_time.day_5_start"
        columns += "store_open_time.day_6_start"
        columns += "store_open_time.day_7_start"

        columns += "store_open_time.day_1_end"
        columns += "store_open_time.day_2_end"
        columns += "store_open_time.day_3_end"
        columns += "store_open_time.day_4_end"
        columns += "store_open_time.day_5_end"
        columns += "store_open_time.day_6_end"
        columns += "store_open_time.day_7_end"
    }



    /**
     * Uses the left outer open-time join, so stores without hours are kept; the inner translation
     * joins from withName and withDescription still exclude stores that have no translation in the
     * current language.
     */
    fun withAll(): StoreSqlBuilder {
        withPhotoId()
        withAddress()
        withCode()
        withDescription()
        withEmail()
        withHasPromotions()
        withLevel()
        withLogo()
        withLogoApp()
        withWww()
        withThumbId()
        withPhone()
        withName()
        withOpenTime()
        withSundayOpenedEnabled()
        withNewOpen()
        withOldCode()
        return this
    }


}
