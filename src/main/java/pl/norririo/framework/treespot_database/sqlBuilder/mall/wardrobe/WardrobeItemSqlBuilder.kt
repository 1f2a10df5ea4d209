/*
 * Configures the shared query builder for the changing_room_item table. Each chainable with* call
 * appends one qualified item column to the inherited columns list. withAll selects all five
 * columns, and filterByCollectionId narrows the rows by collection without adding a join.
 */
package pl.norririo.framework.treespot_database.sqlBuilder.mall.wardrobe

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class WardrobeItemSqlBuilder : BaseSqlBuilder() {

    override fun idColumn(): String = "changing_room_item.id"

    override val tableName: String
        get() = "changing_room_item"

    fun withName(): WardrobeItemSqlBuilder {
        columns += "changing_room_item.name"

        return this
    }

    fun withPhotoName(): WardrobeItemSqlBuilder {
        columns += "changing_room_item.photo_name"

        return this
    }

    fun withPrice(): WardrobeItemSqlBuilder {
        columns += "changing_room_item.price"

        return this
    }

    fun withStoreId(): WardrobeItemSqlBuilder {
        columns += "changing_room_item.store_id"

        return this
    }

    fun withCollectionId(): WardrobeItemSqlBuilder {
        columns += "changing_room_item.collection_id"

        return this
    }

    fun withAll(): WardrobeItemSqlBuilder {
        withName()
        withPhotoName()
        withPrice()
        withStoreId()
        withCollectionId()

        return this
    }

    fun filterByCollectionId(func: (String) -> FilterOption): WardrobeItemSqlBuilder {
        // The lambda receives the qualified column name and returns the option, for example an
        // equality on changing_room_item.collection_id. No join is needed because the column is on
        // the item table itself.
        filterCreator.addToFilter(column = "changing_room_item.collection_id", func = func)

        return this
    }
}
