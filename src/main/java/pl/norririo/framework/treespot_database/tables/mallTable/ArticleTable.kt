/*
 * Names the article table and its columns for building SQL strings, with the columns qualified as
 * article.x, plus the article_translation table and its columns.
 */
package pl.norririo.framework.treespot_database.tables.mallTable

interface ArticleTable {


    companion object {
        const val TABLE_NAME = "article"
    }


    interface Columns {
        companion object {
            const val DATE_ADD = "$TABLE_NAME.date_add"
            const val DATE_EXPIRE = "$TABLE_NAME.date_expire"
            const val DATE_PUBLISH = "$TABLE_NAME.date_publish"
            const val ID = "$TABLE_NAME.id"
            const val THUMB_ID = "$TABLE_NAME.thumb_id"
            /**
             * These two carry no table prefix, unlike the constants around them, so they are not
             * tied to the article table.
             */
            const val PHOTO_ID = "photo_id"
            const val STORE_NAME = "store_name"
            const val WEIGHT = "$TABLE_NAME.weight"
        }
    }


    interface Translation {
        companion object {
            const val TABLE_NAME = "article_translation"
            /**
             * Inside this companion, $TABLE_NAME resolves to the nearer article_translation, so
             * these names are qualified with the translation table, not with article.
             */
            const val TITLE = "$TABLE_NAME.title"
            const val CONTENT = "$TABLE_NAME.content"
            const val LANG = "$TABLE_NAME.lang"
            const val ARTICLE_ID = "$TABLE_NAME.article_id"
        }
    }
}
