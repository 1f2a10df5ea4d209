/*
 * Fills a Multimedia from whichever of its columns the query selected. Only id is required, and
 * any other column that is absent or null leaves the field's current value.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.entities.Multimedia

/** Reads the columns a MultimediaSqlBuilder query selected. */
class MultimediaConverter : Converter<Multimedia> {

    override fun convert(cursor: Cursor): Multimedia = convert(cursor, Multimedia(cursor.getInt(cursor.getColumnIndexOrThrow("id"))))

    override fun convert(cursor: Cursor, entity: Multimedia): Multimedia = entity.apply {
        // The item id is read as text and parsed; toInt throws on text that is not a whole number.
        cursor.string("item_id")?.let { itemId = it.toInt() }
        // A type name with no matching MultimediaType keeps the current type.
        cursor.string("type")?.let { value -> type = MultimediaType.values().firstOrNull { it.name == value } ?: type }
        role = cursor.string("role") ?: role
        author = cursor.string("author") ?: author
        title = cursor.string("title") ?: title
        data = cursor.string("data") ?: data
    }

    private fun Cursor.string(column: String): String? =
        getColumnIndex(column).takeIf { it != -1 && !isNull(it) }?.let { getString(it) }
}
