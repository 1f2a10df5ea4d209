package pl.norririo.framework.treespot_database.sqlBuilder

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.treespot_database.tables.treespotTable.ItemTable
import pl.norririo.framework.treespot_database.types.PlannerType
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/**
 * Builds queries over item: places, trips, events and articles. Each call adds to the query and
 * returns this. Translated text comes from item_translation in the builder's language, so items
 * without a translation in it are left out.
 */
class ItemSqlBuilder : BaseSqlBuilder() {

    override val tableName: String = ItemTable.TABLE_NAME

    override fun idColumn(): String = ItemTable.Columns.ID

    private var limit: Int? = null
    private var offset = 0

    /** What a list row shows: name, position, address, category and photo. */
    fun withSimple(): ItemSqlBuilder {
        withName()
        columns += listOf(ItemTable.Columns.LATITUDE, ItemTable.Columns.LONGITUDE)
        withAddress()
        withCategoryId()
        return withPhotoId()
    }

    /** Everything an item's own screen shows. */
    fun withAllForItem(): ItemSqlBuilder {
        withSimple()
        withDesc()
        withType()
        withDateAdd()
        withCity()
        columns += listOf(ItemTable.Columns.PHONE, ItemTable.Columns.EMAIL, ItemTable.Columns.WWW)
        return this
    }

    fun withAddress(): ItemSqlBuilder {
        columns += ItemTable.Columns.ADDRESS
        return this
    }

    fun withCategoryId(): ItemSqlBuilder {
        columns += ItemTable.Columns.CATEGORY_ID
        return this
    }

    fun withType(): ItemSqlBuilder {
        columns += ItemTable.Columns.TYPE
        return this
    }

    fun withDesc(): ItemSqlBuilder {
        withName()
        columns += ItemTable.Translation.DESCRIPTION
        return this
    }

    fun withCity(): ItemSqlBuilder {
        joins += LeftOuterJoin("city", ItemTable.Columns.CITY_ID, "city.id")
        columns += "city.name AS city"
        return this
    }

    fun withRecommended(): ItemSqlBuilder {
        columns += ItemTable.Columns.RECOMMENDED
        return this
    }

    /** Without itemWeightEnabled, the weight column is left out. */
    fun withWeight(): ItemSqlBuilder {
        if (DatabaseApplication.settings.itemWeightEnabled) columns += ItemTable.Columns.WEIGHT
        return this
    }

    fun withDateAdd(): ItemSqlBuilder {
        columns += ItemTable.Columns.DATE_ADD
        return this
    }

    /** The item's first photo, as photo_id. */
    fun withPhotoId(): ItemSqlBuilder {
        columns += PHOTO_ID_COLUMN
        return this
    }

    /** Whether the item has multimedia of the type, as has_<type> (has_panorama); filters nothing. */
    fun withHasMultimediaType(type: MultimediaType): ItemSqlBuilder {
        val table = "${type.name.lowercase()}_multimedia"
        joins += LeftOuterJoin(
            "multimedia AS $table", ItemTable.Columns.ID, "$table.item_id",
            Where.SimpleWhere("$table.type = ?", type)
        )
        columns += "$table.id IS NOT NULL AS has_${type.name.lowercase()}"
        return this
    }

    /** A trip's length (km) and duration (minutes). */
    fun withTripAttributes(): ItemSqlBuilder {
        joins += LeftOuterJoin("trip", ItemTable.Columns.ID, "trip.id")
        columns += listOf("trip.distance", "trip.duration")
        return this
    }

    fun withDifficulty(): ItemSqlBuilder {
        joins += LeftOuterJoin("trip", ItemTable.Columns.ID, "trip.id")
        columns += "trip.difficulty"
        return this
    }

    /** Returns at most limit rows, from offset on. */
    fun withLimitAndOffset(limit: Int, offset: Int = 0): ItemSqlBuilder {
        this.limit = limit
        this.offset = offset
        return this
    }

    override fun filterById(func: (String) -> FilterOption): ItemSqlBuilder {
        super.filterById(func)
        return this
    }

    fun filterByType(func: (String) -> FilterOption): ItemSqlBuilder {
        filterCreator.addToFilter(ItemTable.Columns.TYPE, func)
        return this
    }

    fun filterByMainCategoryId(func: (String) -> FilterOption): ItemSqlBuilder {
        filterCreator.addToFilter(ItemTable.Columns.CATEGORY_ID, func)
        return this
    }

    fun filterByRecommended(func: (String) -> FilterOption): ItemSqlBuilder {
        filterCreator.addToFilter(ItemTable.Columns.RECOMMENDED, func)
        return this
    }

    /** Keeps items with multimedia that passes; the multimedia rows are joined, not selected. */
    fun filterByMultimediaType(func: (String) -> FilterOption): ItemSqlBuilder {
        joins += InnerJoin("multimedia", ItemTable.Columns.ID, "multimedia.item_id")
        filterCreator.addToFilter("multimedia.type", func)
        return this
    }

    fun filterByMultimediaRole(func: (String) -> FilterOption): ItemSqlBuilder {
        joins += InnerJoin("multimedia", ItemTable.Columns.ID, "multimedia.item_id")
        filterCreator.addToFilter("multimedia.role", func)
        return this
    }

    /** Keeps the items in the user's planner. */
    fun filterByPlanner(): ItemSqlBuilder {
        joins += InnerJoin(
            "planner", ItemTable.Columns.ID, "planner.id",
            Where.SimpleWhere("planner.type = ?", PlannerType.REGULAR_TREESPOT)
        )
        return this
    }

    /** Keeps the places of the trips that pass, in their order on the trip. */
    fun filterByTripId(func: (String) -> FilterOption): ItemSqlBuilder {
        joins += InnerJoin("trip_has_item", ItemTable.Columns.ID, "trip_has_item.item_id")
        filterCreator.addToFilter("trip_has_item.trip_id", func)
        sortCreator.addToSorter(SortOption.ASC("trip_has_item.sequence"))
        return this
    }

    /** Keeps the trips that lead through the places that pass. */
    fun filterByTripPlaceId(func: (String) -> FilterOption): ItemSqlBuilder {
        joins += InnerJoin("trip_has_item AS trip_place", ItemTable.Columns.ID, "trip_place.trip_id")
        filterCreator.addToFilter("trip_place.item_id", func)
        return this
    }

    fun sortByName(func: (String) -> SortOption): ItemSqlBuilder {
        withName()
        sortCreator.addToSorter(ItemTable.Translation.NAME, func)
        return this
    }

    /** Without itemWeightEnabled, no order is added. */
    fun sortByWeight(func: (String) -> SortOption): ItemSqlBuilder {
        if (DatabaseApplication.settings.itemWeightEnabled) sortCreator.addToSorter(ItemTable.Columns.WEIGHT, func)
        return this
    }

    /** Binds the photo column's type, the only value among the columns, and the limit. */
    override fun buildSql(distinct: Boolean): RawSql {
        val rawSql = super.buildSql(distinct)
        val photoType = if (PHOTO_ID_COLUMN in columns) listOf(MultimediaType.IMAGE.name) else emptyList()
        val limit = limit ?: return RawSql(rawSql.sql, photoType + rawSql.args)
        return RawSql(
            rawSql.sql + " LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)",
            photoType + rawSql.args + listOf(limit.toString(), offset.toString())
        )
    }

    private fun withName() {
        joins += InnerJoin(
            ItemTable.Translation.TABLE_NAME, ItemTable.Columns.ID, ItemTable.Translation.ITEM_ID,
            Where.SimpleWhere("${ItemTable.Translation.LANG} = ?", language)
        )
        columns += ItemTable.Translation.NAME
    }

    private companion object {
        const val PHOTO_ID_COLUMN = "(SELECT MIN(multimedia.id) FROM multimedia WHERE multimedia.item_id = item.id" +
            " AND multimedia.type = ?) AS ${ItemTable.Columns.PHOTO_ID}"
    }
}
