/*
 * Builds the map info window for an audio place from the shared info-window layout, filling in its
 * name and a visited note.
 */
package pl.norririo.treespot.application_audioguide.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import pl.norririo.treespot.application_audioguide.R

/** An audio place's info window: its name, and whether it was heard. */
class AudioPlaceInfoWindowAdapter(context: Context?) : AbstractClusterInfoAdapter<AudioMarker>(context) {
    override fun getInfoView(item: AudioMarker): View = LayoutInflater.from(context).inflate(R.layout.ar_info_window, null).apply {
        findViewById<TextView>(R.id.place_name).text = item.placeName
        // The field with the distance id holds the visited label instead, and an unvisited place
        // gets an empty string.
        findViewById<TextView>(R.id.distance).text = if (item.visited) context.getString(R.string.audioguide_visited) else ""
    }
}
