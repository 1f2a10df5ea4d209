package library.admistad.pl.map_library.Clustering

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

/**
 * Items shown under one marker. Compared by identity, so it stays a valid key while its items
 * change.
 */
class Cluster<T : ClusterItem>(val position: LatLng, val items: List<T>)

/**
 * Groups the items greedily in their order: each item not yet taken starts a cluster with every
 * free item less than [radiusDp] away on either axis, measured on the map at [zoom] (the world is
 * 256 dp wide at zoom 0 and doubles with each level).
 */
internal fun <T : ClusterItem> clusterItems(items: List<T>, zoom: Float, radiusDp: Double): List<Cluster<T>> {
    val worldSize = 256.0 * 2.0.pow(zoom.toDouble())
    val points = items.map { item ->
        val lat = Math.toRadians(item.latitude.coerceIn(-85.0, 85.0))
        val x = (item.longitude + 180.0) / 360.0 * worldSize
        val y = (1 - ln(tan(PI / 4 + lat / 2)) / PI) / 2 * worldSize
        x to y
    }
    val taken = BooleanArray(items.size)
    val clusters = mutableListOf<Cluster<T>>()
    for (i in items.indices) {
        if (taken[i]) continue
        val members = items.indices.filter { j ->
            !taken[j] && abs(points[j].first - points[i].first) < radiusDp && abs(points[j].second - points[i].second) < radiusDp
        }
        members.forEach { taken[it] = true }
        val grouped = members.map { items[it] }
        clusters.add(Cluster(LatLng(grouped.map { it.latitude }.average(), grouped.map { it.longitude }.average()), grouped))
    }
    return clusters
}

/** The single item behind [marker], if a cluster renderer made it for one item. */
@Suppress("UNCHECKED_CAST")
internal fun <T : ClusterItem> itemOf(marker: Marker): T? = (marker.tag as? Cluster<*>)?.items?.singleOrNull() as T?
