/*
 * Maps one cursor row to an EnumParam or an IntParam; both converters ignore the entity passed in
 * and build a fresh object.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.treespot_framework.entities.param.EnumParam
import pl.norririo.framework.treespot_framework.entities.param.IntParam

class EnumParamConverter : Converter<EnumParam> {
    /**
     * value is required, while name is optional and becomes an empty string when the query did not
     * select it.
     */
    override fun convert(cursor: Cursor) = EnumParam(
        cursor.getInt(cursor.getColumnIndexOrThrow("value")),
        cursor.getColumnIndex("name").takeIf { it != -1 }?.let { cursor.getString(it) }.orEmpty()
    )

    override fun convert(cursor: Cursor, entity: EnumParam) = convert(cursor)
}

class IntParamConverter : Converter<IntParam> {
    /**
     * All three columns are required, so a query missing any of them throws.
     */
    override fun convert(cursor: Cursor) = IntParam(
        cursor.getInt(cursor.getColumnIndexOrThrow("item_id")),
        cursor.getInt(cursor.getColumnIndexOrThrow("param_id")),
        cursor.getInt(cursor.getColumnIndexOrThrow("value"))
    )

    override fun convert(cursor: Cursor, entity: IntParam) = convert(cursor)
}
