package library.admistad.pl.map_library.Clustering

import android.content.Context
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * The info window of a single item's marker; other markers keep the map's default window.
 */
abstract class AbstractClusterInfoAdapter<T : ClusterItem>(protected val context: Context?) : GoogleMap.InfoWindowAdapter {
    abstract fun getInfoView(item: T): View?

    override fun getInfoWindow(marker: Marker): View? = itemOf<T>(marker)?.let { getInfoView(it) }

    override fun getInfoContents(marker: Marker): View? = null
}
