/*
 * Binds one planner place row. The base binder fills the shared fields, then the delete icon is
 * wired to the callback given at construction. The address line is built here from the address and
 * the city. The binder is an anonymous object that captures the callback, so each click forwards
 * the row's position at tap time rather than at bind time.
 */
package pl.norririo.treespot.application_basic.screen.planner.planner_fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BasePlaceViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_basic.R

public class PlacePlannerViewHolder(deleteFromPlannerInterface: DeleteFromPlannerInterface, itemView: View) : BasePlaceViewHolder(itemView) {
    override val itemBinder: BaseItemBinder<SimpleItem> = object : BaseItemBinder<SimpleItem>(
            itemView,
            hidePagerWhenNoPhoto,
            nameId,
            imageId,
            addressId,
            categoryIconId,
            distanceFromUserSwitcherId, distanceFromUserTextId
    ) {

        // The delete wiring runs after the base bind on every bind call, so a recycled row is
        // wired again for its new item.
        override fun bind(entity: SimpleItem) {
            super.bind(entity)
            bindDeleteButton()
        }

        // Joins the non-empty parts with ", ". For example, "Main 1" and "Oak City" give "Main 1,
        // Oak City", and an empty address with "Oak City" gives "Oak City". When both are empty
        // the view is hidden. A null TextView leaves nothing to do.
        override fun setItemAddress(addrestTextView: TextView?, entity: SimpleItem) {
            addrestTextView?.apply {
                val addressElements = ArrayList<String>()
                if (entity.address.isNotEmpty())
                    addressElements.add(entity.address)
                if (entity.city.isNotEmpty())
                    addressElements.add(entity.city)

                if (addressElements.isNotEmpty()) {
                    // The view is shown again explicitly, because a recycled row may have been
                    // hidden for an earlier item with no address.
                    showView()
                    text = addressElements.joinToString(", ")
                } else
                    hideView()
            }
        }

        private fun bindDeleteButton() {
            // The row layout must contain delete_icon, because the lookup result is used without a
            // null check.
            val deleteButton = itemView.findViewById<ImageView>(R.id.delete_icon)
            deleteButton.onClick {
                // adapterPosition is read at click time, so it reflects moves and removals since
                // binding. It may be NO_POSITION, which the fragment's handler rejects.
                deleteFromPlannerInterface.onDeleteClicked(adapterPosition)
            }
        }
    }

}
