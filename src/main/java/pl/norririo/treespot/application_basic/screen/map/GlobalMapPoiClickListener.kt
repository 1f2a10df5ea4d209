/*
 * Opens the item detail screen when a map marker is tapped: the listener is a function of item and
 * marker and starts ItemDetailActivity with a bundle carrying the item's id, using the fragment's
 * context at click time.
 */
package pl.norririo.treespot.application_basic.screen.map

import android.os.Bundle
import com.google.android.gms.maps.model.Marker
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity

class GlobalMapPoiClickListener(private val fragment: GlobalMapFragment) : (SimpleItem, Marker) -> Unit {

    override fun invoke(it: SimpleItem, marker: Marker) {
        fragment.context.startWithBundle(Bundle().putItemId(it.id), ItemDetailActivity::class.java)
    }

}
