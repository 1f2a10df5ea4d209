/*
 * Binds a row of the panorama list by reusing the base place view holder with its own item binder,
 * which restyles the distance text, chooses which picture to load and hides an empty address. The
 * binder is built from the row's root view and the view ids passed to it. It calls these overrides
 * when it fills the row for a SimpleItem.
 */
package pl.norririo.treespot.application_basic.screen.panorama.list

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BasePlaceViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.showView

class PanoramaViewHolder(itemView: View) : BasePlaceViewHolder(itemView) {

    /**
     * The cast means the row layout's root must be a ViewGroup, or creating the holder throws
     * ClassCastException.
     */
    override val itemBinder: BaseItemBinder<SimpleItem> = object : BaseItemBinder<SimpleItem>(
            itemView as ViewGroup,
            hidePagerWhenNoPhoto,
            nameId, imageId, addressId, categoryIconId,distanceFromUserSwitcherId,distanceFromUserTextId) {

        override fun customizeDistanceFromUser(textView: TextView) {
            super.customizeDistanceFromUser(textView)

            // Size and bold are set after the super call, so they replace any size or style the
            // base styling set.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            textView.setTypeface(textView.typeface, Typeface.BOLD)

        }

        override fun setItemImage(itemImageView: ImageView?, entity: SimpleItem) {
            // A null image view skips loading entirely, and both sources load at the app-wide
            // default photo size.
            itemImageView?.let { imageView ->
                // Prefer the panorama's multimedia picture, fall back to the item photo
                entity.customAttributes.getMultimediaId()?.let {
                    BaseTreespotApplication.imageManager.loadItemPicture(it, imageView, BaseTreespotApplication.settings.defaultPhotoSize)
                } ?: BaseTreespotApplication.imageManager.loadItemPicture(entity.photoId, imageView, BaseTreespotApplication.settings.defaultPhotoSize)
            }
        }


        override fun setItemAddress(addrestTextView: TextView?, entity: SimpleItem) {
            addrestTextView?.let {
                // Recycled rows may have been hidden for an earlier item, so the non-empty path
                // calls showView before setting the text.
                if (entity.address.isNotEmpty()) {
                    it.showView()
                    it.text = entity.address
                } else {
                    it.hideView()
                }
            }

        }

    }

}
