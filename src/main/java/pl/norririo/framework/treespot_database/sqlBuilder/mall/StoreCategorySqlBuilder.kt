/*
 * Builds queries over store_category. Column methods append to the inherited columns list, filter
 * methods pass a column name to the caller's lambda and store the option, and sort methods do the
 * same for the sorter; each returns this so calls can chain. The title comes from
 * store_category_translation joined on the builder's language. Any call that involves the title
 * therefore keeps only categories translated into that language.
 */
package pl.norririo.framework.treespot_database.sqlBuilder.mall

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.framework.treespot_database.tables.mallTable.StoreCategoryTable
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

class StoreCategorySqlBuilder : BaseSqlBuilder() {

    override val tableName: String = "store_category"

    override fun idColumn(): String = "store_category.id"

    fun withName(): StoreCategorySqlBuilder {
        joins.add(
            InnerJoin(
                tableName = "store_category_translation",
                onHostTableColumn = "store_category.id",
                onJoinTableColumn = StoreCategoryTable.Translation.STORE_CATEGORY_ID,
                where = Where.SimpleWhere(
                    expression = "${StoreCategoryTable.Translation.LANG} = ?",
                    value = language
                )
            )
        )
        columns.add(StoreCategoryTable.Translation.TITLE)
        return this
    }

    fun withParentId(): StoreCategorySqlBuilder {
        columns.add("store_category.parent_id")
        return this
    }

    fun withSequence(): StoreCategorySqlBuilder {
        columns.add("store_category.sequence")
        return this
    }

    fun withSpriteCodes(): StoreCategorySqlBuilder {
        columns.add("store_category.sprite_codes")
        return this
    }

    /**
     * Unlike the item category builder, this includes the sequence column. The name join limits
     * results to translated categories.
     */
    fun withAll(): StoreCategorySqlBuilder {
        withName()
        withParentId()
        withSequence()
        withSpriteCodes()
        return this
    }

    fun filterByParentId(func: (String) -> FilterOption): StoreCategorySqlBuilder {
        filterCreator.addToFilter("store_category.parent_id", func)
        return this
    }

    /**
     * Filters through the store_has_category link table, so the condition on store_id selects the
     * categories assigned to the given stores.
     */
    fun filterByStoreId(func: (String) -> FilterOption): StoreCategorySqlBuilder {
        filterCreator.addToFilter(func("store_has_category.store_id"))
        joins.add(
            InnerJoin(
                tableName = "store_has_category",
                onHostTableColumn = "store_category.id",
                onJoinTableColumn = "store_has_category.category_id"
            )
        )
        return this
    }

    /**
     * Reaching the title column needs the same language-bound translation join as withName. The
     * table is also registered in tables.
     */
    fun filterByTitle(func: (String) -> FilterOption): StoreCategorySqlBuilder {
        filterCreator.addToFilter(column = StoreCategoryTable.Translation.TITLE, func)
        tables.add("store_category_translation")
        joins.add(
            InnerJoin(
                tableName = "store_category_translation",
                onHostTableColumn = "store_category.id",
                onJoinTableColumn = StoreCategoryTable.Translation.STORE_CATEGORY_ID,
                where = Where.SimpleWhere(
                    expression = "${StoreCategoryTable.Translation.LANG} = ?",
                    value = language
                )
            )
        )
        return this
    }

    /**
     * The lambda receives store_category.sequence and returns the option that the sorter stores.
     */
    fun sortBySequence(func: (String) -> SortOption): StoreCategorySqlBuilder {
        sortCreator.addToSorter(func("store_category.sequence"))
        return this
    }

    fun sortByParentId(func: (String) -> SortOption): StoreCategorySqlBuilder {
        sortCreator.addToSorter(func("store_category.parent_id"))
        return this
    }
}
