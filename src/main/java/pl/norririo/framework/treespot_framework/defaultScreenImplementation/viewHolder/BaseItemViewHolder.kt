/*
 * Holds the resource ids of a row's views and passes each bind to the subclass's itemBinder. The
 * binder gets the entity alone, and the list position is not passed on.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder

import android.view.View
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder

/** A place or trip row: its binder finds the row's views by these ids. */
abstract class BaseItemViewHolder<T : AbstractSimpleItem>(itemView: View) : BaseViewHolder<T>(itemView) {
    val hidePagerWhenNoPhoto = false
    val nameId = R.id.item_name
    val imageId = R.id.item_image
    val addressId = R.id.item_address
    val categoryIconId = R.id.item_category_icon
    val distanceFromUserSwitcherId = R.id.item_distance_from_user_switcher
    val distanceFromUserTextId = R.id.item_distance_from_user

    /**
     * A subclass must supply it, and it is read on every bind.
     */
    abstract val itemBinder: BaseItemBinder<T>

    override fun bind(position: Int, entity: T) = itemBinder.bind(entity)
}
