package pl.norririo.treespot.application_audioguide.list

import android.view.View
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.core.content.ContextCompat

import pl.norririo.framework.core.extensions.assureFactorySetOrSetDefault
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.setTextColor as setTextColorExtension
import pl.norririo.treespot.application_audioguide.R

/**
 * Binds one audio guide row. onItemSkip receives the item id of the entity bound most recently.
 */
class AudioGuideBinder(itemView: View, private val onItemSkip: (Int) -> Unit) {

    private val title = itemView.findViewById<TextView>(R.id.title)
    private val actionButton = itemView.findViewById<View>(R.id.action_button)
    private val distanceFromUserIcon = itemView.findViewById<ImageView>(R.id.distance_from_user_icon)
    private val distanceFromUserTextViewSwitcher =
        itemView.findViewById<TextSwitcher>(R.id.distance_from_user_switcher)
    /**
     * Read once per binder and applied to both switcher children in customizeDistanceFromUser.
     */
    private var defaultDistanceFromUserTextColor =
        ContextCompat.getColor(BaseTreespotApplication.application, R.color.baseFontColor)

    fun bind(entity: AudioListView) {
        setItemTitle(title, entity)
        setOnItemClick(actionButton, entity)
        rebindDistanceFromUser(entity.distanceFromUser)
    }

    /**
     * Customize TextView which represents a number of above distance value.
     * @param textView TextView to customize.
     */
    private fun customizeDistanceFromUser(textView: TextView) {
        textView.setTextColorExtension(defaultDistanceFromUserTextColor)
        textView.textSize = 12f
    }

    /**
     * Prepare TextView which represents a number of above distance value.
     */
    fun prepareDistanceText() {
        // The switcher is optional in the row layout, so findViewById may return null.
        if (distanceFromUserTextViewSwitcher != null) {
            // A TextSwitcher alternates between its two children, so both are styled. Otherwise
            // the next distance could show in the other style.
            val firstTextView = distanceFromUserTextViewSwitcher.getChildAt(0) as? TextView
            val secondTextView = distanceFromUserTextViewSwitcher.getChildAt(1) as? TextView

            firstTextView?.let {
                customizeDistanceFromUser(firstTextView)
            }
            secondTextView?.let {
                customizeDistanceFromUser(secondTextView)
            }
        }
    }

    /**
     * Onbind distance from user to text switcher.
     * @param distanceFromUser Distance from user value.
     */
    fun rebindDistanceFromUser(distanceFromUser: Number?) {
        if (distanceFromUserTextViewSwitcher != null) {

            // setText writes into the switcher's next child, so child views must exist first.
            distanceFromUserTextViewSwitcher.assureFactorySetOrSetDefault()

            // Both null and -1 mean there is no distance to show.
            if (distanceFromUser != null && distanceFromUser != -1) {
                distanceFromUserTextViewSwitcher.setText(distanceFromUser.toDistanceStringFormat())
                distanceFromUserTextViewSwitcher.visibility = View.VISIBLE
                distanceFromUserIcon?.visibility = View.VISIBLE

            } else {
                distanceFromUserTextViewSwitcher.setText("")
                // INVISIBLE, not GONE, keeps the row's space so the title does not shift.
                distanceFromUserTextViewSwitcher.visibility = View.INVISIBLE
                distanceFromUserIcon?.visibility = View.INVISIBLE
            }
            // Runs after every rebind so that children created by a default factory also get the
            // color and the 12sp size.
            prepareDistanceText()
        }
    }

    /**
     * Set item name into title text view.
     * @param titleTextView Text view to set item title.
     * @param entity Object to bind.
     */
    private fun setItemTitle(titleTextView: TextView?, entity: AudioListView) {
        titleTextView?.setText(entity.name)
    }

    /**
     * Set onclick listener to view responsible for skipping item.
     * @param skipView View to set click listener.
     * @param entity Object to bind.
     */
    private fun setOnItemClick(skipView: View?, entity: AudioListView) {
        // Rows are recycled, so each bind replaces the listener and reports the current item's id.
        skipView?.onClick {
            onItemSkip(entity.itemId)
        }
    }
}
