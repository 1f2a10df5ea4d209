/*
 * Names the collection table and its table-qualified id and name columns as string constants for
 * SQL.
 */
package pl.norririo.framework.treespot_database.tables.mallTable.wardrobe

interface WardrobeCollectionTable {

    companion object {
        const val TABLE_NAME = "collection"
    }

    interface Columns {

        companion object {
            const val ID = "collection.id"
            const val NAME = "collection.name"
        }
    }
}
