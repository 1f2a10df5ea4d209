/*
 * Provides a list-row view holder whose item binder adds this screen's rules on top of the shared
 * binder. It joins the street address and city into one address line, and shows a distance card
 * and icon only when a distance string is present. It also toggles a panorama card from the
 * entity's flag. bind runs the base binding first and then the panorama step, so every bind resets
 * the panorama card for the current entity.
 */
package pl.norririo.treespot.application_basic.screen.place.placeList

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView

import pl.norririo.framework.core.extensions.assureFactorySetOrSetDefault
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BasePlaceViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.showView
import pl.norririo.treespot.application_basic.R

open class PlaceViewHolder(itemView: View) : BasePlaceViewHolder(itemView) {
    override val itemBinder = object : BaseItemBinder<SimpleItem>(
        itemView as ViewGroup,
        hidePagerWhenNoPhoto,
        nameId,
        imageId,
        addressId,
        categoryIconId,
        distanceFromUserSwitcherId,
        distanceFromUserTextId
    ) {
        // Runs the base customization first, so the 13sp bold style set afterwards is the one left
        // on the view.
        override fun customizeDistanceFromUser(textView: TextView) {
            super.customizeDistanceFromUser(textView)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            textView.setTypeface(textView.typeface, Typeface.BOLD)
        }

        override fun bind(entity: SimpleItem) {
            super.bind(entity)
            bindPanorama(entity.hasPanorama)
        }

        // Joins the non-empty parts in the order address, city. For example, "Main St" and ""
        // gives "Main St", and both filled gives "Main St, Springfield". If neither part is
        // filled, the view is hidden instead of showing an empty line, and a null TextView skips
        // everything.
        override fun setItemAddress(addrestTextView: TextView?, entity: SimpleItem) {
            addrestTextView?.let { addressView ->
                val addressArray = arrayListOf<String>()

                if (entity.address.isNotEmpty()) {
                    addressArray.add(entity.address)
                }

                if (entity.city.isNotEmpty()) {
                    addressArray.add(entity.city)
                }

                if (addressArray.isNotEmpty()) {
                    addressView.showView()
                    addressView.text = addressArray.joinToString(", ")
                } else {
                    addressView.hideView()
                }

            }
        }

        // The switcher and the plain text view are null-checked separately, so the row works with
        // either widget and updates both if both exist. An empty distance makes the text and icon
        // INVISIBLE, which keeps their layout space, while the card is toggled through hideView
        // and showView.
        override fun rebindDistanceFromUser(distanceFromUser: String) {

            distanceFromUserTextViewSwitcher?.apply {
                // Runs before setText, because a TextSwitcher needs its child views before it can
                // show text.
                assureFactorySetOrSetDefault()
                if (distanceFromUser.isNotEmpty()) {
                    setText(distanceFromUser)
                    visibility = View.VISIBLE
                    distanceFromUserIcon?.visibility = View.VISIBLE
                    itemView.findViewById<CardView>(R.id.distance_card_view)?.showView()
                } else {
                    setText("")
                    visibility = View.INVISIBLE
                    distanceFromUserIcon?.visibility = View.INVISIBLE
                    itemView.findViewById<CardView>(R.id.distance_card_view)?.hideView()
                }

            }

            distanceFromUserTextView?.apply {
                if (distanceFromUser.isNotEmpty()) {
                    text = distanceFromUser
                    visibility = View.VISIBLE
                    distanceFromUserIcon?.visibility = View.VISIBLE
                    itemView.findViewById<CardView>(R.id.distance_card_view)?.showView()
                } else {
                    text = ""
                    visibility = View.INVISIBLE
                    distanceFromUserIcon?.visibility = View.INVISIBLE
                    itemView.findViewById<CardView>(R.id.distance_card_view)?.hideView()
                }

            }
        }

        // Looks up the card on every bind, so a row whose layout lacks panorama_layout simply
        // skips this step.
        private fun bindPanorama(hasPanorama: Boolean) {
            if (hasPanorama) {
                itemView.findViewById<CardView>(R.id.panorama_layout)?.showView()
            } else {
                itemView.findViewById<CardView>(R.id.panorama_layout)?.hideView()
            }
        }
    }

}
