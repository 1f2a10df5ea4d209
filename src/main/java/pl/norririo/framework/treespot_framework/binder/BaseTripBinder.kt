/*
 * Extends the item binding for trips, adding length and duration in their own views when the
 * layout has them.
 */
package pl.norririo.framework.treespot_framework.binder

import android.view.View
import android.widget.TextView
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/** Shows a trip as an item, with its length (km) and duration (minutes) in their text views. */
open class BaseTripBinder<T : AbstractSimpleItem>(view: View) : BaseItemBinder<T>(view) {
    private val lengthView: TextView? = view.findViewById(R.id.item_length)
    private val durationView: TextView? = view.findViewById(R.id.item_duration)

    override fun bind(entity: T) {
        super.bind(entity)
        // A type that is neither SimpleTrip nor Trip gets only the base item binding.
        val (length, duration) = when (entity) {
            is SimpleTrip -> entity.length to entity.duration
            is Trip -> entity.length to entity.duration
            else -> return
        }
        // Formats with the default locale, so 12.34 shows as 12.3 km or 12,3 km depending on the
        // device.
        lengthView?.text = String.format("%.1f km", length)
        // A duration of 135 shows as 2 h 15 min, and 45 shows as 45 min.
        durationView?.text = if (duration >= 60) "${duration / 60} h ${duration % 60} min" else "$duration min"
    }
}
