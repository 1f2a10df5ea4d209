/*
 * Extends the simple item converter by one column, the item's add date, and stores the parsed
 * value in each SimpleItem's custom attributes.
 */
package pl.norririo.treespot.application_basic.screen.article

import android.database.Cursor
import pl.norririo.framework.treespot_framework.converters.AbstractSimpleItemConverter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.android_utils_library.toDefaultDate
import java.util.Date

open class ArticleItemConverter : AbstractSimpleItemConverter<SimpleItem>() {

    override fun getColumns(): MutableList<String> {
        super.getColumns().let {
            it.add("item.date_add")
            return it
        }
    }

    override fun convert(cursor: Cursor, entity: SimpleItem): Int {
        // The added column follows right after the columns read by the parent converter
        super.convert(cursor, entity).let {
            var i = it
            indexes[i++].let { index ->
                if (index != -1) {
                    // If the column is missing (index -1), no date is stored; if toDefaultDate
                    // gives null, the current time is stored instead.
                    entity.customAttributes.putDateAdd(cursor.getString(index).toDefaultDate() ?: Date())
                }
            }
            // Returns the next unread index, so a subclass can read its own columns after this
            // one.
            return i
        }
    }

    override fun createInstance(id: Int): SimpleItem = SimpleItem(id)

}
