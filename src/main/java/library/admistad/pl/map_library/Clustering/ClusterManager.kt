package library.admistad.pl.map_library.Clustering

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Shows items on [map] as clusters, regrouped whenever the camera stops. A tap on a cluster of
 * several items zooms to them; a tap on one item goes to [onItemClick] (false lets the map open
 * its info window), a tap on that window to [onInfoWindowClick].
 */
class ClusterManager<T : ClusterItem>(private val map: GoogleMap, iconGenerator: IconGenerator<T>) {
    val mRenderer = ClusterRenderer(map, iconGenerator)
    var onItemClick: (T) -> Boolean = { false }
    var onInfoWindowClick: (T, Marker) -> Unit = { _, _ -> }
    private var items: List<T> = emptyList()

    init {
        map.setOnCameraIdleListener { cluster() }
        map.setOnMarkerClickListener { onMarkerClick(it) }
        map.setOnInfoWindowClickListener { marker -> itemOf<T>(marker)?.let { onInfoWindowClick(it, marker) } }
    }

    fun setItems(items: List<T>) {
        this.items = items
        cluster()
    }

    fun cluster() = mRenderer.render(clusterItems(items, map.cameraPosition.zoom, CLUSTER_RADIUS_DP))

    private fun onMarkerClick(marker: Marker): Boolean {
        val cluster = mRenderer.mMarkers.entries.firstOrNull { it.value == marker }?.key ?: return false
        if (cluster.items.size == 1) return onItemClick(cluster.items[0])
        val bounds = LatLngBounds.builder().apply {
            cluster.items.forEach { include(LatLng(it.latitude, it.longitude)) }
        }.build()
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING_PX))
        return true
    }

    companion object {
        const val CLUSTER_RADIUS_DP = 50.0
        const val BOUNDS_PADDING_PX = 100
    }
}

/** Keeps one marker per cluster; a cluster whose items are unchanged keeps its marker. */
class ClusterRenderer<T : ClusterItem>(private val map: GoogleMap, private val iconGenerator: IconGenerator<T>) {
    val mMarkers = LinkedHashMap<Cluster<T>, Marker>()

    internal fun render(clusters: List<Cluster<T>>) {
        val previous = mMarkers.entries.associateBy { it.key.items }
        val shown = LinkedHashMap<Cluster<T>, Marker>()
        clusters.forEach { cluster ->
            val kept = previous[cluster.items]
            if (kept != null) shown[kept.key] = kept.value
            else shown[cluster] = map.addMarker(markerOptions(cluster)).also { it.tag = cluster }
        }
        mMarkers.filterKeys { it !in shown }.values.forEach { it.remove() }
        mMarkers.clear()
        mMarkers.putAll(shown)
    }

    private fun markerOptions(cluster: Cluster<T>): MarkerOptions {
        val single = cluster.items.singleOrNull()
            ?: return MarkerOptions().position(cluster.position).icon(iconGenerator.getClusterIcon(cluster)).anchor(0.5f, 0.5f)
        return MarkerOptions().position(LatLng(single.latitude, single.longitude))
            .title(single.title).snippet(single.snippet).icon(iconGenerator.getClusterItemIcon(single))
    }
}
