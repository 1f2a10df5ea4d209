/*
 * Loads items from the database and hands them, on the main thread, as points of interest to an
 * AugmentedRealityFragment placed in this fragment's own child container. Markers show each
 * place's name and distance, and tapping one opens ItemDetailActivity for that item. The AR view
 * appears only after the query emits.
 */
package pl.norririo.treespot.application_basic.screen.ar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.augmented_reality_library.POI
import pl.norririo.library.augmented_reality_library.fragment.AugmentedRealityFragment
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity

class ArFragment: ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.fragment_ar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The query built by withSimple and withDesc goes to ItemRepository, and the subscription
        // is kept in compositeDisposable. An error from the load is rethrown from the error
        // callback.
        ItemSqlBuilder()
                .withSimple()
                .withDesc()
                .let { ItemRepository(ItemConverter()).loadItems(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items ->
                    val arFragment = AugmentedRealityFragment()
                    // Each item's id becomes the POI's last argument, which onItemClick later
                    // reads back as itemId.
                    arFragment.POIs = items.map {
                        POI(it.name, it.description, it.latitude, it.longitude, it.id)
                    }
                    // Builds one marker view per POI from ar_info_window, filling in the place
                    // name and the distance formatted by toDistanceStringFormat.
                    arFragment.setMarkerView = { poi ->
                        LayoutInflater.from(context)
                                .inflate(R.layout.ar_info_window, null)
                                .also {
                                    it.findViewById<TextView>(R.id.place_name).text = poi.name
                                    it.findViewById<TextView>(R.id.distance).text = poi.distanceFromUser.toDistanceStringFormat()
                                }
                    }
                    arFragment.onItemClick = { poi ->
                        context.startWithItemId(poi.itemId, ItemDetailActivity::class.java)
                    }
                    arFragment.maximumDistance = 1000
                    // This uses replace rather than add, so a second emission swaps the AR
                    // fragment in fragment_container instead of stacking another one.
                    childFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, arFragment)
                            .commit()
                }, { ex -> throw ex })
                .addTo(compositeDisposable)
    }
}
