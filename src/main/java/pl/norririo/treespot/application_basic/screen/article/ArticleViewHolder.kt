/*
 * Binds one article row. The base binder fills the name, image, address, category icon and
 * distance views from their ids. This binder also shows the distance in bold 13sp text and the
 * item's add date.
 */
package pl.norririo.treespot.application_basic.screen.article

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BasePlaceViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.android_utils_library.toDefaultString
import pl.norririo.treespot.application_basic.R

class ArticleViewHolder(itemView: View) : BasePlaceViewHolder(itemView) {

    /**
     * The ids come from BasePlaceViewHolder, which is initialised before this property. The cast
     * throws if the row's root view is not a ViewGroup.
     */
    override val itemBinder: BaseItemBinder<SimpleItem> = object : BaseItemBinder<SimpleItem>(
            itemView as ViewGroup, hidePagerWhenNoPhoto, nameId, imageId, addressId, categoryIconId,
            distanceFromUserSwitcherId, distanceFromUserTextId) {

        override fun bind(entity: SimpleItem) {
            super.bind(entity)
            // An item without an add date clears the date a recycled row showed.
            bindDateAdd(entity.customAttributes.getDateAdd())
        }

        override fun customizeDistanceFromUser(textView: TextView) {
            super.customizeDistanceFromUser(textView)
            textView.apply {
                // Sp units make the size follow the user's font scale.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                // Passing the current typeface keeps its family and changes only the style to
                // bold.
                setTypeface(typeface,Typeface.BOLD)
            }
        }

        private fun bindDateAdd(dateAdd: Date?) {
            // The safe call skips binding on row layouts that have no item_date_add view.
            itemView.findViewById<TextView>(R.id.item_date_add)?.apply {
                // A new formatter is made for each bind and uses the default locale, so month
                // abbreviations follow the device language.
                text = dateAdd?.toDefaultString(SimpleDateFormat("dd MMM yyyy"))
            }
        }
    }
}
