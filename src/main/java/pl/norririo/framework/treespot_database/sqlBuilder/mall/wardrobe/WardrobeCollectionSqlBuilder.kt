/*
 * Configures the shared query builder for the collection table: the overrides supply the table and
 * collection.id, and withName optionally adds the name column.
 */
package pl.norririo.framework.treespot_database.sqlBuilder.mall.wardrobe

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder

class WardrobeCollectionSqlBuilder : BaseSqlBuilder() {

    fun withName(): WardrobeCollectionSqlBuilder {
        columns += "collection.name"

        return this
    }

    override fun idColumn(): String {
        return "collection.id"
    }

    override val tableName: String
        get() = "collection"
}
