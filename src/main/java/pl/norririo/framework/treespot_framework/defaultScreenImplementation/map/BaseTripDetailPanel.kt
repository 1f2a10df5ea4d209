/*
 * Holds the open or closed state of a panel view shown over a map, and leaves to subclasses how a
 * trip, its end points and their distances, its segments and its POIs get bound into it. open
 * sizes the view from panelHeightWithPaddings and shows it. publicClose hides it only while the
 * flag says it is open. setOpened only records the flag without touching the view, so it decides
 * whether a later publicClose acts.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

import android.view.View
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt

/** The panel over a map that shows a picked trip; hidden while closed. */
abstract class BaseTripDetailPanel(val view: View) {
    /** The panel's height in dp while open. */
    abstract val panelHeightWithPaddings: Int
    /**
     * Changed only by open, publicClose and setOpened; publicClose reads it to return early when
     * the panel is not open.
     */
    private var opened = false

    abstract fun bindTrip(trip: Trip)
    abstract fun bindTrip(simpleTrip: SimpleTrip)
    abstract fun bindStartPointPosition(startPosition: LatLngAlt)
    abstract fun bindEndPointPosition(endPosition: LatLngAlt)
    abstract fun bindSegments(segments: List<MapSegment>)
    abstract fun bindPois(pois: List<AbstractSimpleItem>, fragment: AbstractItemListFragment<*>)
    abstract fun bindStartPoint(startPoint: String)
    abstract fun bindEndPoint(endPoint: String)
    abstract fun bindStartPointDistance(startPointDistance: Long)
    abstract fun bindEndPointDistance(endPointDistance: Long)

    fun setOpened(opened: Boolean) {
        this.opened = opened
    }

    fun open() {
        // Turns dp into pixels: 200 dp at density 2.0 gives 400 px. The ?. leaves the height alone
        // when the view has no layout params yet, and the view is still shown.
        view.layoutParams?.height = (panelHeightWithPaddings * view.resources.displayMetrics.density).toInt()
        view.visibility = View.VISIBLE
        opened = true
    }

    fun publicClose() {
        if (!opened) return
        view.visibility = View.GONE
        opened = false
    }
}
