/*
 * Names the store_category table and its qualified columns, plus the store_category_translation
 * table whose columns link translated titles to categories by language.
 */
package pl.norririo.framework.treespot_database.tables.mallTable

interface StoreCategoryTable {

    companion object {
        const val TABLE_NAME = "store_category"

    }

    interface Columns {

        companion object {
            const val BACKGROUND_ID = "${TABLE_NAME}.background_id"
            const val ID = "${TABLE_NAME}.id"
            const val PARENT_ID = "${TABLE_NAME}.parent_id"
            const val SEQUENCE = "${TABLE_NAME}.sequence"
            const val SPRITE_CODES = "${TABLE_NAME}.sprite_codes"
            const val LOGO = "${TABLE_NAME}.logo"
        }

    }


    interface Translation {

        companion object {
            const val TABLE_NAME = "store_category_translation"
            /**
             * These are plain vals rather than const, so they are evaluated at runtime and cannot
             * be used where a compile-time constant is required. $TABLE_NAME here resolves to
             * store_category_translation.
             */
            val STORE_CATEGORY_ID = "$TABLE_NAME.store_category_id"
            val TITLE = "$TABLE_NAME.title"
            val LANG = "$TABLE_NAME.lang"
        }
    }
}
