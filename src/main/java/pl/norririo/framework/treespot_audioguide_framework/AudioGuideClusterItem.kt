package pl.norririo.framework.treespot_audioguide_framework

import library.admistad.pl.map_library.Clustering.ClusterItem

/** A marker of an audio trip's place. */
interface AudioGuideClusterItem : ClusterItem {
    val itemId: Int
}
