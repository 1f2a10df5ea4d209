/*
 * Draws each single audio marker with one of two drawables chosen by its visited flag, leaving
 * other icon work to DefaultIconGenerator.
 */
package pl.norririo.treespot.application_audioguide.map

import android.content.Context

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

import library.admistad.pl.map_library.Clustering.DefaultIconGenerator

import pl.norririo.framework.treespot_audioguide_framework.map.marker.MarkerUtils
import pl.norririo.treespot.application_audioguide.R

class AudioguideIconGenerator(
    val context: Context,
    val textSize: Int
) : DefaultIconGenerator<AudioMarker>(context) {
    override fun getClusterItemIcon(clusterItem: AudioMarker): BitmapDescriptor {
        // A visited marker gets audio_marker_visited, and any other gets audio_marker_normal.
        val icon = if (clusterItem.visited) R.drawable.audio_marker_visited else R.drawable.audio_marker_normal
        // MarkerUtils turns the chosen drawable into a bitmap using the stored context.
        return BitmapDescriptorFactory.fromBitmap(MarkerUtils.createMarkerBitmap(context, icon))
    }
}
