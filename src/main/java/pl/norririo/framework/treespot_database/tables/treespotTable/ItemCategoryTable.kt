/*
 * Holds the table and qualified column names for item categories and their per-language names, for
 * building SQL and reading cursor columns.
 */
package pl.norririo.framework.treespot_database.tables.treespotTable

interface ItemCategoryTable {

    companion object {
        const val TABLE_NAME = "item_category"
    }

    interface Translation {
        companion object {
            const val TABLE_NAME = "item_category_translation"
            const val ITEM_CATEGORY_ID = "item_category_translation.item_category_id"
            const val LANG = "item_category_translation.lang"
            const val NAME = "item_category_translation.name"
        }
    }
}
