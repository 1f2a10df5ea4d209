/*
 * Binds one planner trip row with the shared base binder and wires its delete icon to the callback
 * given at construction. The row reports its adapter position at tap time. The address is left to
 * the base binder, because setItemAddress is not overridden here.
 */
package pl.norririo.treespot.application_basic.screen.planner.planner_fragments

import android.view.View
import android.widget.ImageView

import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BaseTripViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R

public class TripPlannerViewHolder(deleteFromPlannerInterface: DeleteFromPlannerInterface, itemView: View) : BaseTripViewHolder(itemView) {
    override val itemBinder: BaseItemBinder<SimpleTrip> = object : BaseItemBinder<SimpleTrip>(
            itemView,
            hidePagerWhenNoPhoto,
            nameId,
            imageId,
            addressId,
            categoryIconId,
            distanceFromUserSwitcherId, distanceFromUserTextId
    ) {

        override fun bind(entity: SimpleTrip) {
            super.bind(entity)
            // Runs on every bind, after the base bind, so recycled rows get the listener again.
            bindDeleteButton()
        }


        private fun bindDeleteButton() {
            // The trip row layout must also provide delete_icon.
            val deleteButton = itemView.findViewById<ImageView>(R.id.delete_icon)
            deleteButton.onClick {
                // The position may be NO_POSITION for a row already being removed; the fragment
                // returns early in that case.
                deleteFromPlannerInterface.onDeleteClicked(adapterPosition)
            }
        }
    }

}
