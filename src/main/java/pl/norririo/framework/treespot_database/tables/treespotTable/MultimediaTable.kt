/*
 * Holds the table and qualified column names for multimedia and their per-language titles, for
 * building SQL and reading cursor columns.
 */
package pl.norririo.framework.treespot_database.tables.treespotTable

interface MultimediaTable {

    companion object {
        const val TABLE_NAME = "multimedia"
    }

    interface Translation {
        companion object {
            const val TABLE_NAME = "multimedia_translation"
            const val MULTIMEDIA_ID = "multimedia_translation.multimedia_id"
            const val LANG = "multimedia_translation.lang"
            const val TITLE = "multimedia_translation.title"
        }
    }
}
