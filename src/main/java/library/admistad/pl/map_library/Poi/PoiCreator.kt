package library.admistad.pl.map_library.Poi

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import library.admistad.pl.map_library.Clustering.ClusterItem
import library.admistad.pl.map_library.Clustering.ClusterManager
import library.admistad.pl.map_library.Clustering.IconGenerator

/**
 * Puts points of interest on a map in clusters. [items] may be set before the map is there;
 * [runOnClusterManager] waits for it too.
 */
open class PoiCreator<T : ClusterItem>(
    private val iconGenerator: IconGenerator<T>,
    private val onInfoWindowClick: (T, Marker) -> Unit = { _, _ -> },
    private val onItemClick: (T) -> Boolean = { false },
    private val infoWindowAdapter: GoogleMap.InfoWindowAdapter? = null
) {
    private var clusterManager: ClusterManager<T>? = null
    private val waiting = mutableListOf<(ClusterManager<T>) -> Unit>()

    var items: List<T> = emptyList()
        set(value) {
            field = value
            clusterManager?.setItems(value)
        }

    fun attach(map: GoogleMap) {
        map.setInfoWindowAdapter(infoWindowAdapter)
        val manager = ClusterManager(map, iconGenerator)
        manager.onItemClick = onItemClick
        manager.onInfoWindowClick = onInfoWindowClick
        manager.setItems(items)
        clusterManager = manager
        waiting.forEach { it(manager) }
        waiting.clear()
    }

    fun runOnClusterManager(action: (ClusterManager<T>) -> Unit) {
        clusterManager?.let(action) ?: waiting.add(action)
    }
}
