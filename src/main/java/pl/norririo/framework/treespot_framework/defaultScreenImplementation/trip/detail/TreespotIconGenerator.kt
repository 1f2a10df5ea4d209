package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.content.Context
import library.admistad.pl.map_library.Clustering.ClusterItem
import library.admistad.pl.map_library.Clustering.DefaultIconGenerator

/** The guide's map markers: clusters in the screen's IconStyle, places as the default marker. */
class TreespotIconGenerator<T : ClusterItem>(context: Context?) : DefaultIconGenerator<T>(context)
