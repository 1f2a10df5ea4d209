/*
 * Builds queries over item_category as a fluent builder: each with method appends columns to lists
 * inherited from BaseSqlBuilder, and the name also needs a join to the translation table filtered
 * by language. Each filter method hands a column name to the caller's lambda and stores the
 * resulting FilterOption, and each sort method does the same for a SortOption. Every method
 * changes this builder and returns it, so calls chain in any order. The public-app column and
 * filter are added only when DatabaseApplication.settings.publicAppEnabled is set at the moment of
 * the call.
 */
package pl.norririo.framework.treespot_database.sqlBuilder

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.framework.treespot_database.tables.treespotTable.ItemCategoryTable
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

class CategorySqlBuilder : BaseSqlBuilder() {

    override val tableName: String = "item_category"

    override fun idColumn(): String = "item_category.id"

    /**
     * Adds the translated name. The inner join binds the builder's language as the ? parameter, so
     * a category without a translation row in that language drops out of the result.
     */
    fun withName(): CategorySqlBuilder {
        joins.add(
            InnerJoin(
                tableName = "item_category_translation",
                onHostTableColumn = "item_category.id",
                onJoinTableColumn = ItemCategoryTable.Translation.ITEM_CATEGORY_ID,
                where = Where.SimpleWhere(
                    expression = "${ItemCategoryTable.Translation.LANG} = ?",
                    language
                )
            )
        )
        columns.add(ItemCategoryTable.Translation.NAME)
        return this
    }

    fun withType(): CategorySqlBuilder {
        columns.add("item_category.type")
        return this
    }

    fun withParentId(): CategorySqlBuilder {
        columns.add("item_category.parent_id")
        return this
    }

    fun withDateModify(): CategorySqlBuilder {
        columns.add("item_category.date_modify")
        return this
    }

    fun withSequence(): CategorySqlBuilder {
        columns.add("item_category.sequence")
        return this
    }

    fun withIcon(): CategorySqlBuilder {
        columns.add("item_category.icon")
        return this
    }

    fun withMarker(): CategorySqlBuilder {
        columns.add("item_category.marker")
        return this
    }

    /**
     * When publicAppEnabled is off nothing is added, so code reading the result must not expect a
     * public_app column.
     */
    fun withPublicApp(): CategorySqlBuilder {
        if (DatabaseApplication.settings.publicAppEnabled) columns.add("item_category.public_app")
        return this
    }

    /**
     * Adds every column method except withSequence. Because withName is included, categories
     * without a translation in the current language are left out.
     */
    fun withAll(): CategorySqlBuilder {
        withName()
        withParentId()
        withPublicApp()
        withDateModify()
        withType()
        withIcon()
        withMarker()
        return this
    }

    /**
     * The lambda receives the qualified column name. For example, { FilterOption.EQ(it, x) }
     * becomes a condition on item_category.type.
     */
    fun filterByType(func: (String) -> FilterOption): CategorySqlBuilder {
        filterCreator.addToFilter(column = "item_category.type", func)
        return this
    }

    fun filterByParentId(func: (String) -> FilterOption): CategorySqlBuilder {
        filterCreator.addToFilter("item_category.parent_id", func)
        return this
    }

    /**
     * Joins item to the category rows so that the lambda's condition on item.id selects the
     * categories of the given items.
     */
    fun filterByItemId(func: (String) -> FilterOption): CategorySqlBuilder {
        joins.add(
            InnerJoin(
                tableName = "item",
                onHostTableColumn = "item.category_id",
                onJoinTableColumn = "item_category.id"
            )
        )
        filterCreator.addToFilter("item.id", func)
        return this
    }

    /**
     * Both joins are left outer, so a category linked only through item_has_category, or only
     * through item.category_id, still reaches the filter. With func = { FilterOption.EQ(it, 5) },
     * the stored option is an equality on item.id OR an equality on item_has_category.item_id,
     * both against 5.
     */
    fun filterByItemIdFromItemHasCategory(func: (String) -> FilterOption): CategorySqlBuilder {
        joins.add(
            LeftOuterJoin(
                tableName = "item",
                onHostTableColumn = "item.category_id",
                onJoinTableColumn = "item_category.id"
            )
        )
        joins.add(
            LeftOuterJoin(
                tableName = "item_has_category",
                onHostTableColumn = "item_category.id",
                onJoinTableColumn = "item_has_category.category_id"
            )
        )
        // Matches the item either by its own category or through item_has_category
        val option =
            func("item.id").addOr(func("item_has_category.item_id"))
        filterCreator.addToFilter(option)
        return this
    }

    fun filterByPublicApp(func: (String) -> FilterOption): CategorySqlBuilder {
        if (DatabaseApplication.settings.publicAppEnabled) filterCreator.addToFilter(
            column = "item_category.public_app",
            func
        )
        return this
    }

    /**
     * Filtering on the translated name needs the same language-bound translation join as withName.
     * The table is also registered in tables.
     */
    fun filterByName(func: (String) -> FilterOption): CategorySqlBuilder {
        filterCreator.addToFilter(column = ItemCategoryTable.Translation.NAME, func)
        tables.add("item_category_translation")
        joins.add(
            InnerJoin(
                tableName = "item_category_translation",
                onHostTableColumn = "item_category.id",
                onJoinTableColumn = ItemCategoryTable.Translation.ITEM_CATEGORY_ID,
                where = Where.SimpleWhere(
                    expression = "${ItemCategoryTable.Translation.LANG} = ?",
                    value = language
                )
            )
        )
        return this
    }

    /**
     * The lambda gets item_category.sequence and returns the SortOption that is added to the
     * sorter.
     */
    fun sortBySequence(func: (String) -> SortOption): CategorySqlBuilder {
        sortCreator.addToSorter(func("item_category.sequence"))
        return this
    }

    fun sortByParentId(func: (String) -> SortOption): CategorySqlBuilder {
        sortCreator.addToSorter(func("item_category.parent_id"))
        return this
    }
}
