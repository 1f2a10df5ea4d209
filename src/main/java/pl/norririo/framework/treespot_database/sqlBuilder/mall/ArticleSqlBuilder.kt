/*
 * Builds queries over article by adding columns, joins to translation, store and category link
 * tables, filters and sort orders through chained calls that each return the builder. Translation
 * joins bind the builder's language as the ? parameter. Most joins are inner, so asking for a
 * translated or store-linked column also restricts which articles come back. Two columns are
 * correlated subqueries written as raw SQL strings with aliases, and callers read them as photo_id
 * and store_name.
 */
package pl.norririo.framework.treespot_database.sqlBuilder.mall

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.framework.treespot_database.types.PlannerType
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

class ArticleSqlBuilder : BaseSqlBuilder() {

    override val tableName: String = "article"

    override fun idColumn(): String = "article.id"

    fun withThumbId(): ArticleSqlBuilder {
        columns.add("article.thumb_id")
        return this
    }

    /**
     * Picks the multimedia_id of the article's first attached multimedia, ordered by ascending
     * sequence. If the article has no attached multimedia, the subquery yields NULL instead of
     * removing the article.
     */
    fun withPhotoId(): ArticleSqlBuilder {
        columns.add("(SELECT article_has_multimedia.multimedia_id FROM article_has_multimedia WHERE article_has_multimedia.article_id = article.id ORDER BY article_has_multimedia.sequence LIMIT 1) as photo_id")
        return this
    }

    fun withName(): ArticleSqlBuilder {
        joins.add(
            InnerJoin(
                tableName = "article_translation",
                onHostTableColumn = "article.id",
                onJoinTableColumn = "article_translation.article_id",
                where = Where.SimpleWhere(
                    "article_translation.lang = ?",
                    language
                )
            )
        )
        columns.add("article_translation.title")
        return this
    }

    /**
     * Uses the same join as withName, so either call on its own limits the result to articles
     * translated into the builder's language.
     */
    fun withContent(): ArticleSqlBuilder {
        joins.add(
            InnerJoin(
                tableName = "article_translation",
                onHostTableColumn = "article.id",
                onJoinTableColumn = "article_translation.article_id",
                where = Where.SimpleWhere(
                    "article_translation.lang = ?",
                    language
                )
            )
        )
        columns.add("article_translation.content")
        return this
    }

    fun withStoreId(): ArticleSqlBuilder {
        joins.add(
            InnerJoin(
                tableName = "article_has_store",
                onHostTableColumn = "article.id",
                onJoinTableColumn = "article_has_store.article_id"
            )
        )
        columns.add("article_has_store.store_id")
        return this
    }

    /**
     * Joins article to its store link, then the link to the store's translation in the builder's
     * language. The store_name column comes from a second alias of store_translation matched on
     * the same store and language, and sits next to the plain name column.
     */
    fun withStoreName(): ArticleSqlBuilder {
        joins.add(
            InnerJoin(
                tableName = "article_has_store",
                onHostTableColumn = "article.id",
                onJoinTableColumn = "article_has_store.article_id"
            )
        )
        joins.add(
            InnerJoin(
                tableName = "store_translation",
                onHostTableColumn = "article_has_store.store_id",
                onJoinTableColumn = "store_translation.store_id",
                where = Where.SimpleWhere(
                    "store_translation.lang = ?",
                    language
                )
            )
        )
        columns.add("store_translation.name")
        columns.add("(SELECT name_translation.name FROM store_translation name_translation WHERE name_translation.store_id = article_has_store.store_id AND name_translation.lang = store_translation.lang) as store_name")
        return this
    }

    fun withWeight(): ArticleSqlBuilder {
        columns.add("article.weight")
        return this
    }

    fun withDate(): ArticleSqlBuilder {
        columns.add("article.date_add")
        columns.add("article.date_publish")
        columns.add("article.date_expire")
        return this
    }

    /**
     * The lambda is called here with the link table's category column, and the finished option is
     * stored. The inner join then limits articles to those that have a category link row.
     */
    fun filterByCategoryId(func: (String) -> FilterOption): ArticleSqlBuilder {
        filterCreator.addToFilter(func("article_has_article_category.article_category_id"))
        joins.add(
            InnerJoin(
                tableName = "article_has_article_category",
                onHostTableColumn = "article.id",
                onJoinTableColumn = "article_has_article_category.article_id"
            )
        )
        return this
    }

    fun filterByStoreId(func: (String) -> FilterOption): ArticleSqlBuilder {
        filterCreator.addToFilter(func("article_has_store.store_id"))
        joins.add(
            InnerJoin(
                tableName = "article_has_store",
                onHostTableColumn = "article.id",
                onJoinTableColumn = "article_has_store.article_id"
            )
        )
        return this
    }

    /**
     * Filters on idColumn(), which is article.id. Returning ArticleSqlBuilder lets
     * article-specific calls follow in the same chain.
     */
    override fun filterById(func: (String) -> FilterOption): ArticleSqlBuilder {
        filterCreator.addToFilter(idColumn(), func)
        return this
    }

    /**
     * Takes no lambda. The inner join to planner matches on id and requires planner.type to equal
     * PlannerType.DISCOUNT, with that condition turned into a Where. Only articles that have such
     * a planner row are kept.
     */
    fun filterByPlanner(): ArticleSqlBuilder {
        joins.add(
            InnerJoin(
                tableName = "planner",
                onHostTableColumn = "article.id",
                onJoinTableColumn = "planner.id",
                where = FilterOption.EQ("planner.type", PlannerType.DISCOUNT).toWhere()
            )
        )
        return this
    }

    /**
     * The lambda receives article.date_expire, so a comparison against a point in time can keep or
     * drop expired articles.
     */
    fun filterByExpirationDate(func: (String) -> FilterOption): ArticleSqlBuilder {
        filterCreator.addToFilter("article.date_expire", func)
        return this
    }

    fun sortById(func: (String) -> SortOption): ArticleSqlBuilder {
        sortCreator.addToSorter(func("article.id"))
        return this
    }

    fun sortByWeight(func: (String) -> SortOption): ArticleSqlBuilder {
        sortCreator.addToSorter(func("article.weight"))
        return this
    }

    fun sortByPublishDate(func: (String) -> SortOption): ArticleSqlBuilder {
        sortCreator.addToSorter(func("article.date_publish"))
        return this
    }

    /**
     * Adds all column groups, including both store joins. Articles without a store link, or
     * without a translation in the current language, are therefore absent from the result.
     */
    fun withAll(): ArticleSqlBuilder {
        withName()
        withContent()
        withThumbId()
        withPhotoId()
        withWeight()
        withDate()
        withStoreId()
        withStoreName()
        return this
    }
}
