/*
 * Puts a trip list fragment inside a trip detail panel and shows a single simple trip in it. When
 * built, the panel swaps that fragment into the fragment container, sets itself opened and then
 * calls publicClose, and makes the close button call publicClose too. Nine of the ten bind
 * overrides do nothing. Only bindTrip(SimpleTrip) passes data on: it either queues the update on
 * the fragment's transmitter until the fragment's view exists, or applies it at once.
 */
package pl.norririo.treespot.application_basic.screen.map

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.BaseTripDetailPanel
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R

class TripPanel(fragmentManager: FragmentManager, view: View) : BaseTripDetailPanel(view) {

    /**
     * Created lazily on first access, which happens in init, and the same instance is used later
     * by bindTrip(SimpleTrip).
     */
    private val fragment by lazy { BaseTripListFragment() }

     init {
        fragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
        setOpened(true)
        publicClose()
        // The close button calls the same publicClose used at construction.
        view.findViewById<View>(R.id.top_label_close_button).onClick {
            publicClose()
        }
    }

    override fun bindTrip(trip: Trip){
    }


    override fun bindStartPointPosition(startPosition: LatLngAlt) {
    }

    override fun bindEndPointPosition(endPosition: LatLngAlt) {
    }

    override fun bindSegments(segments: List<MapSegment>) {
    }

    override fun bindPois(pois: List<AbstractSimpleItem>, fragment: AbstractItemListFragment<*>) {
    }

    override fun bindStartPoint(startPoint: String) {
    }

    override fun bindEndPoint(endPoint: String) {
    }

    override fun bindStartPointDistance(startPointDistance: Long) {
    }

    override fun bindEndPointDistance(endPointDistance: Long) {
    }



    /**
     * If the transmitter's fragment is not a BaseTripListFragment, the trip is silently not shown.
     */
    override fun bindTrip(simpleTrip: SimpleTrip) {
        val transmitter = fragment.onViewCreatedTransmitter
        // The trip is wrapped in a one-element list, because the fragment takes a list of prepared
        // items.
        val action: BaseTripListFragment.() -> Unit = { putPreparedItems(listOf(simpleTrip)) }
        val transmitterFragment = transmitter.fragment
        if (transmitterFragment is BaseTripListFragment) {
            // Defer until the fragment's view is created, otherwise run right away
            if (!transmitter.methodExecuted) {
                // The transmitter's queue holds plain Fragment actions, so the receiver lambda is
                // cast to fit it.
                @Suppress("UNCHECKED_CAST")
                transmitter.fragmentRunnables.add(action as (Fragment) -> Unit)
            } else {
                action(transmitterFragment)
            }
        }
    }

    /**
     * A fixed value that does not depend on what the panel shows.
     */
    override val panelHeightWithPaddings: Int = 360
}
