/*
 * Shows one place as a standalone card that reuses the list-row layout, filled from the item
 * stored in the fragment's arguments, and keeps its distance label current from the user's
 * location. onViewCreated reads the item once, fills the static fields through prepareView, then
 * starts a location subscription added to the inherited compositeDisposable. Each location update
 * is turned into a whole-metre distance on a background thread and written to the switcher and its
 * icon on the main thread.
 */
package pl.norririo.treespot.application_basic.screen.place.recommended

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView

import com.google.android.gms.location.LocationRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.extensions.assureFactorySetOrSetDefault
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.getSimpleItem
import pl.norririo.library.view_utils_library.loadColor
import pl.norririo.treespot.application_basic.R

class RecommendedPlaceFragment : AbstractPostFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.row_place, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, nothing is filled in and no location is observed.
        arguments?.let {
            val simpleItem = it.getSimpleItem()
            prepareView(view, simpleItem)
            observeLocation(view, simpleItem)
        }

    }

    /**
     * Uses balanced-power accuracy, with a fastest interval below the regular interval, so updates
     * requested elsewhere can arrive more often than this request's own rate.
     */
    private fun observeLocation(view: View, simpleItem: SimpleItem) {
        LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setFastestInterval(5L.toMilis())
            .setInterval(30L.toMilis())
            .let { locationRequest ->
            compositeDisposable.add(
                observeUserLocation(locationRequest)
                    // Skip updates that do not change the position
                    .distinctUntilChanged { previous, current ->
                        previous.latitude == current.latitude && previous.longitude == current.longitude
                    }
                    .subscribeOn(Schedulers.newThread())
                    .map { location ->
                        val distance = FloatArray(1)
                        // distanceBetween writes the distance in metres into distance[0], the only
                        // slot needed. For example, 1234.7 m becomes 1234 after toLong and is
                        // shown as "1234 m". The first value of the Pair is ignored by the
                        // subscriber.
                        Location.distanceBetween(
                            location.latitude,
                            location.longitude,
                            simpleItem.latitude,
                            simpleItem.longitude,
                            distance
                        )
                        val meters = distance[0].toLong()
                        Pair(meters, "$meters m")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { (_, distanceText) ->

                        view.findViewById<TextSwitcher>(R.id.item_distance_from_user_switcher)?.apply {
                            val d = distanceText ?: ""
                            // Must run before the getChildAt casts below, which expect two
                            // TextView children in the switcher.
                            assureFactorySetOrSetDefault()
                            val currentText = (getChildAt(0) as TextView)
                            val nextText = (getChildAt(1) as TextView)

                            // Both children are coloured because a TextSwitcher alternates between
                            // them on each setText, and either one can be the visible one.
                            currentText.setTextColor(
                                loadColor(
                                    this@RecommendedPlaceFragment.context,
                                    R.color.white
                                )
                            )
                            nextText.setTextColor(
                                loadColor(
                                    this@RecommendedPlaceFragment.context,
                                    R.color.white
                                )
                            )

                            // The icon is looked up through the fragment's view rather than the
                            // switcher, and follows the switcher's visibility.
                            if (d.isNotEmpty()) {
                                setText(d)
                                visibility = View.VISIBLE
                                view.findViewById<ImageView>(R.id.item_distance_from_user_icon)?.visibility = View.VISIBLE
                            } else {
                                setText("")
                                visibility = View.INVISIBLE
                                view.findViewById<ImageView>(R.id.item_distance_from_user_icon)?.visibility = View.INVISIBLE
                            }
                        }

                    })
        }
    }

    /**
     * Images go through the application-wide image manager. The address is set as it is, without
     * the city that the list row adds. If the item is null, the layout keeps its inflated
     * defaults.
     */
    private fun prepareView(view: View, simpleItem: SimpleItem?) {
        simpleItem?.let {
            BaseTreespotApplication.imageManager.loadItemPicture(
                it.photoId,
                view.findViewById(R.id.item_image)
            )
            BaseTreespotApplication.imageManager.loadCategoryIcon(
                it.categoryId,
                view.findViewById(R.id.item_category_icon)
            )
            view.findViewById<TextView>(R.id.item_address)?.text = it.address
            view.findViewById<TextView>(R.id.item_name)?.text = it.name
        }

    }

}
