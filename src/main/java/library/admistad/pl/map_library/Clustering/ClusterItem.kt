package library.admistad.pl.map_library.Clustering

/**
 * Something placed on the map by its coordinates; the title and snippet fill its info window.
 */
interface ClusterItem {
    fun getLatitude(): Double

    fun getLongitude(): Double

    fun getTitle(): String?

    fun getSnippet(): String?
}
