/*
 * Builds a trip-map info window for any simple item from the shared info-window layout, putting in
 * the item's name and address.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.treespot.application_basic.R

/** A place's info window on the trip map: its name and address. */
class SimpleItemInfoWindowAdapter<T : SimpleItem>(context: Context?) : AbstractClusterInfoAdapter<T>(context) {
    override fun getInfoView(item: T): View = LayoutInflater.from(context).inflate(R.layout.ar_info_window, null).apply {
        findViewById<TextView>(R.id.place_name).text = item.name
        // The address is written into the field whose id is distance.
        findViewById<TextView>(R.id.distance).text = item.address
    }
}
