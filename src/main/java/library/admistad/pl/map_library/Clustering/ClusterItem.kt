package library.admistad.pl.map_library.Clustering

/**
 * Something placed on the map by its coordinates; the title and snippet fill its info window.
 */
interface ClusterItem {
    val latitude: Double

    val longitude: Double

    val title: String?

    val snippet: String?
}
