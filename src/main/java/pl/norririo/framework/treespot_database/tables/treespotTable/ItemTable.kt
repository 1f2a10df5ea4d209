/*
 * Names the item table, its columns and its item_translation table as string constants used in
 * SQL. Most column names carry their table prefix so they stay unambiguous when several tables are
 * joined in one query.
 */
package pl.norririo.framework.treespot_database.tables.treespotTable

interface ItemTable {

    companion object {
        const val TABLE_NAME = "item"
    }

    interface Columns {

        companion object {
            const val ADDRESS = "item.address"
            const val CATEGORY_ID = "item.category_id"
            const val CITY_ID = "item.city_id"
            const val CREATED_BY_USER_ID = "item.created_by_user_id"
            const val DATE_ADD = "item.date_add"
            const val DATE_EXPIRE = "item.date_expire"
            const val DATE_MODIFY = "item.date_modify"
            const val EMAIL = "item.email"
            /**
             * OPEN, IS_AUDIOGUIDE, IS_IN_PLANNER and PHOTO_ID have no table prefix, unlike the
             * other columns here, so a query refers to them by exactly these bare names.
             */
            const val OPEN = "open"
            const val ID = "item.id"
            const val IS_AUDIOGUIDE = "is_audioguide"
            const val IS_IN_PLANNER = "is_in_planner"
            const val LATITUDE = "item.latitude"
            const val LONGITUDE = "item.longitude"
            const val PARENT_ID = "item.parent_id"
            const val PHONE = "item.phone"
            const val POST_CITY_ID = "item.post_city_id"
            const val POSTAL_CODE = "item.postal_code"
            const val RECOMMENDED = "item.recommended"
            const val PHOTO_ID = "photo_id"
            const val TYPE = "item.type"
            const val WEIGHT = "item.weight"
            const val WWW = "item.www"
        }
    }

    /**
     * Nested so the translation table's name and its columns, all prefixed with item_translation,
     * sit beside the item constants.
     */
    interface Translation {
        companion object {
            const val TABLE_NAME = "item_translation"
            const val ITEM_ID = "item_translation.item_id"
            const val DESCRIPTION = "item_translation.description"
            const val LANG = "item_translation.lang"
            const val NAME = "item_translation.name"
            const val TAGS = "item_translation.tags"
        }
    }
}
