package library.admistad.pl.map_library.Clustering

import com.google.android.gms.maps.model.BitmapDescriptor

/** The marker images of clusters and of single items. */
interface IconGenerator<T : ClusterItem> {
    fun getClusterIcon(cluster: Cluster<T>): BitmapDescriptor

    fun getClusterItemIcon(clusterItem: T): BitmapDescriptor
}
