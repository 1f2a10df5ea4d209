/*
 * Names the store table, its columns and the store_translation table, which StoreSqlBuilder uses
 * to build its column lists, join conditions and filters.
 */
package pl.norririo.framework.treespot_database.tables.mallTable

interface StoreTable {

    companion object {

        const val TABLE_NAME = "store"

    }

    interface Columns {

        companion object {

            const val ID = "$TABLE_NAME.id"
            const val THUMB_ID = "$TABLE_NAME.thumb_id"
            /**
             * Unqualified, because it is the alias that StoreSqlBuilder gives its photo subquery;
             * HAS_PROMOTIONS below is likewise the alias for the promotion count.
             */
            const val PHOTO_ID = "photo_id"
            const val LOGO = "$TABLE_NAME.logo"
            const val LOGO_APP = "$TABLE_NAME.logo_app"
            const val CODE = "$TABLE_NAME.code"
            const val OLD_CODE = "old_code"
            const val LEVEL = "$TABLE_NAME.level"
            const val PHONE = "$TABLE_NAME.phone"
            const val EMAIL = "$TABLE_NAME.email"
            /**
             * The constant is named WWW, but it points to the website column.
             */
            const val WWW = "$TABLE_NAME.website"
            const val ADDRESS = "$TABLE_NAME.address"

            const val NEW_OPEN = "new_open"
            const val HAS_PROMOTIONS = "has_promotions"
            const val SUNDAY_OPENED = "sunday_opened"
        }
    }


    interface Translation {
        companion object {
            /**
             * Inside this companion, $TABLE_NAME resolves to store_translation, so STORE_ID, NAME
             * and the other names below are qualified with the translation table.
             */
            const val TABLE_NAME = "store_translation"
            const val STORE_ID = "$TABLE_NAME.store_id"
            const val NAME = "$TABLE_NAME.name"
            const val DESCRIPTION = "$TABLE_NAME.description"
            const val KEYWORDS = "$TABLE_NAME.keywords"
            const val LANG = "$TABLE_NAME.lang"

        }

    }

}
