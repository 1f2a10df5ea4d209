/*
 * Fills a row or card layout from an item entity. It looks up its views once by id, and any that
 * the layout lacks are null and skipped. bind sets the name, picture, address and category icon,
 * then styles and fills the distance. It reads the category, address and distance only from the
 * entity types that carry them. Subclasses may override each step. rebindDistanceFromUser can also
 * be called alone to refresh only the distance.
 */
package pl.norririo.framework.treespot_framework.binder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import pl.norririo.framework.core.extensions.assureFactorySetOrSetDefault
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.showView

/**
 * Shows an item in the views under root that have the given ids; a missing view is skipped. The
 * distance from the user goes to the switcher, or else to the text view.
 */
open class BaseItemBinder<T : AbstractSimpleItem>(
    val root: View,
    private val hidePagerWhenNoPhoto: Boolean = false,
    nameId: Int = R.id.item_name,
    imageId: Int = R.id.item_image,
    addressId: Int = R.id.item_address,
    categoryIconId: Int = R.id.item_category_icon,
    distanceFromUserSwitcherId: Int = R.id.item_distance_from_user_switcher,
    distanceFromUserTextId: Int = R.id.item_distance_from_user
) {
    /**
     * findViewById returns null for an id that is not in the layout, hence every view is nullable.
     */
    private val nameView: TextView? = root.findViewById(nameId)
    private val imageView: ImageView? = root.findViewById(imageId)
    private val addressView: TextView? = root.findViewById(addressId)
    private val categoryIconView: ImageView? = root.findViewById(categoryIconId)
    val distanceFromUserTextViewSwitcher: TextSwitcher? = root.findViewById(distanceFromUserSwitcherId)
    val distanceFromUserTextView: TextView? = root.findViewById(distanceFromUserTextId)
    val distanceFromUserIcon: View? = root.findViewById(R.id.item_distance_from_user_icon)

    /**
     * Applied to each distance view in customizeDistanceFromUser, so setting it before bind
     * changes the color.
     */
    open var defaultDistanceFromUserTextColor: Int = Color.DKGRAY

    open fun bind(entity: T) {
        nameView?.text = entity.name
        setItemImage(imageView, entity)
        setItemAddress(addressView, entity)
        // Only SimpleItem and Item carry a category. For any other type the icon view is left
        // unchanged.
        val categoryId = when (entity) {
            is SimpleItem -> entity.categoryId
            is Item -> entity.categoryId
            else -> null
        }
        if (categoryId != null) categoryIconView?.let { BaseTreespotApplication.imageManager.loadCategoryIcon(categoryId, it) }
        // Runs before the children are read below, because customizeDistanceFromUser styles the
        // switcher's current TextView children.
        distanceFromUserTextViewSwitcher?.assureFactorySetOrSetDefault()
        distanceFromUserTextViewSwitcher?.let { switcher ->
            (0 until switcher.childCount).map { switcher.getChildAt(it) }.filterIsInstance<TextView>().forEach { customizeDistanceFromUser(it) }
        }
        distanceFromUserTextView?.let { customizeDistanceFromUser(it) }
        // Only SimpleItem and SimpleTrip carry a distance. Other types pass "", which hides the
        // distance.
        rebindDistanceFromUser(
            when (entity) {
                is SimpleItem -> entity.distance
                is SimpleTrip -> entity.distance
                else -> ""
            }
        )
    }

    open fun customizeDistanceFromUser(textView: TextView) {
        textView.setTextColor(defaultDistanceFromUserTextColor)
    }

    open fun setItemImage(itemImageView: ImageView?, entity: T) {
        itemImageView ?: return
        // Only a positive photoId loads a picture. Otherwise the view is hidden only when
        // hidePagerWhenNoPhoto is set, and is left as it was in other cases.
        if (entity.photoId > 0) {
            itemImageView.showView()
            BaseTreespotApplication.imageManager.loadItemPicture(entity.photoId, itemImageView)
        } else if (hidePagerWhenNoPhoto) {
            itemImageView.hideView()
        }
    }

    open fun setItemAddress(addrestTextView: TextView?, entity: T) {
        val address = when (entity) {
            is SimpleItem -> entity.address
            is Item -> entity.address
            else -> ""
        }
        // Types other than SimpleItem and Item get an empty address.
        addrestTextView?.text = address
    }

    /** An empty distance (no location yet) hides the distance. */
    open fun rebindDistanceFromUser(distanceFromUser: String) {
        // INVISIBLE keeps the space in the layout, so the row does not shift when a distance
        // arrives.
        val visibility = if (distanceFromUser.isEmpty()) View.INVISIBLE else View.VISIBLE
        distanceFromUserTextViewSwitcher?.apply {
            // setCurrentText changes the shown text without the switcher's animation.
            setCurrentText(distanceFromUser)
            this.visibility = visibility
        }
        distanceFromUserTextView?.apply {
            text = distanceFromUser
            this.visibility = visibility
        }
        // The icon follows the text's visibility, so it shows only when there is a distance.
        distanceFromUserIcon?.visibility = visibility
    }
}
