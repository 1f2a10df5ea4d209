/*
 * Indexes the given route segments by id and can also give each segment a bounding box built from
 * its internal points, writing the north-east and south-west corners back onto the segment objects
 * themselves. The map and the bounds are both filled during construction. Subclasses may override
 * styleMap and nodes, which are empty by default. getType is not stored on the router; it reads
 * the router type from the global application settings.
 */
package pl.norririo.treespot.core_framework.router

import com.google.android.gms.maps.model.LatLngBounds
import pl.norririo.framework.core_database.configuration.RouterType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.RouteNode
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.framework.core_treespot_framework.router.style.SegmentStyle

open class Router(
    val allSegments: MutableList<RouteSegment>,
    calculateBounds: Boolean = true
) {

    /**
     * Filled in init; if two segments share an id, the later one in allSegments replaces the
     * earlier.
     */
    val segmentMap: HashMap<Int, RouteSegment> = hashMapOf()


    open val styleMap: Map<Int, List<SegmentStyle>> = emptyMap()
    open val nodes: List<RouteNode> = emptyList()

    init {
        allSegments.forEach { routeSegment ->
            segmentMap.put(routeSegment.id, routeSegment)
        }
        if (calculateBounds) {
            // LatLngBounds.Builder.build() throws when no point was included, so every segment
            // needs at least one internal point when bounds are calculated.
            allSegments.forEach { routeSegment ->
                val builder = LatLngBounds.builder()
                routeSegment.internalPoints.forEach {
                    builder.include(it.latLong)
                }
                val bounds = builder.build()
                // These writes change the caller's segment objects, not copies.
                routeSegment.northEast = bounds.northeast
                routeSegment.southWest = bounds.southwest

            }
        }
    }

    fun getType(): RouterType {
        // This is read on every call, so BaseTreespotApplication.settings must be set before the
        // first call.
        return BaseTreespotApplication.settings.databaseSettings.routerSettings.routerType
    }
}
