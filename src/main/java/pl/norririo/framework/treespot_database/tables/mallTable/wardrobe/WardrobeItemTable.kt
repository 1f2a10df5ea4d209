/*
 * Holds the changing_room_item table name and its columns, each prefixed with the table name, as
 * string constants for SQL. COLLECTION_ID and STORE_ID are columns of this table.
 */
package pl.norririo.framework.treespot_database.tables.mallTable.wardrobe

interface WardrobeItemTable {

    companion object {
        const val TABLE_NAME = "changing_room_item"
    }

    interface Columns {

        companion object {
            const val COLLECTION_ID = "changing_room_item.collection_id"
            const val ID = "changing_room_item.id"
            const val NAME = "changing_room_item.name"
            const val PHOTO_NAME = "changing_room_item.photo_name"
            const val PRICE = "changing_room_item.price"
            const val STORE_ID = "changing_room_item.store_id"
        }
    }
}
