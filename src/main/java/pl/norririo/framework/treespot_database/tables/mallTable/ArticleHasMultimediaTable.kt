/*
 * Holds the name of the table that links articles to multimedia, along with its column names, each
 * qualified with that table name so they can be used directly in joins.
 */
package pl.norririo.framework.treespot_database.tables.mallTable

interface ArticleHasMultimediaTable {


    companion object {
        const val TABLE_NAME = "article_has_multimedia"
    }


    interface Columns {
        companion object {
            const val MULTIMEDIA_ID = "$TABLE_NAME.multimedia_id"
            const val SEQUENCE = "$TABLE_NAME.sequence"
            const val ARTICLE_ID = "$TABLE_NAME.article_id"
        }
    }
}
