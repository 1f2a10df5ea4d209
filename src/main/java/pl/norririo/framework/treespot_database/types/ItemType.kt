package pl.norririo.framework.treespot_database.types

/** Values of the item table's type column. */
enum class ItemType {
    PLACE, ARTICLE, TRIP
}
