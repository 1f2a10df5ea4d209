package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import library.admistad.pl.map_library.Poi.PoiCreator
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.extensions.hasTask
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.extensions.getMapUpdateStrategy

/**
 * The global map: the layout with the base map layout (a MapView with id map_view) beneath it,
 * the view model's POIs as clustered markers, and the trip panel that a tapped route opens. The
 * tasks of the intent (see GlobalMapTaskFactory) decide what is loaded.
 */
abstract class AbstractGlobalMapFragment : AbstractPostFragment() {
    abstract val layoutId: Int
    abstract val baseMapLayoutId: Int
    abstract val viewModel: AbstractMapViewModel<SimpleTrip, SimpleItem>
    abstract val poiCreator: PoiCreator<SimpleItem>
    abstract val tripPanel: BaseTripDetailPanel

    /** Shared with the activity's filter dialog, which pushes the picked filters. */
    open val filterViewModel: TreespotFilterViewModel by lazy {
        ViewModelProviders.of(requireActivity())[TreespotFilterViewModel::class.java]
    }

    val mapView: MapView get() = requireView().findViewById(R.id.map_view)
    val tripSelector = TripSelector()
    private var mapUpdateStrategy: MapUpdateStrategy? = null
    private var poiPositions: List<LatLng> = emptyList()

    fun MapView.runOnMap(action: (GoogleMap) -> Unit) = getMapAsync { action(it) }

    fun taskExists(task: Enum<*>) = arguments?.hasTask(task) == true

    fun setMapUpdateStrategy(bundle: Bundle?) {
        mapUpdateStrategy = bundle?.getMapUpdateStrategy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        (inflater.inflate(layoutId, container, false) as ViewGroup).apply {
            addView(inflater.inflate(baseMapLayoutId, this, false), 0)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView.runOnMap { poiCreator.attach(it) }
        // The trip panel starts closed
        tripPanel.publicClose()
        viewModel.poiRelay.observable.observeOn(AndroidSchedulers.mainThread()).subscribe {
            poiCreator.items = it
            onPoiLoaded(it)
        }.addTo(compositeDisposable)
    }

    open fun onPoiLoaded(pois: List<*>) {
        poiPositions = pois.filterIsInstance<SimpleItem>().map { item -> LatLng(item.latitude, item.longitude) }
    }

    /** Frames the loaded POIs when the update strategy asks for it. */
    fun onMapContentReady() {
        if (mapUpdateStrategy != MapUpdateStrategy.POIS || poiPositions.isEmpty()) return
        val bounds = LatLngBounds.builder().apply { poiPositions.forEach { include(it) } }.build()
        mapView.runOnMap { it.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING_PX)) }
    }

    /** Opens the trip panel on the trip whose route was tapped. */
    inner class TripSelector {
        fun startObserving() = mapView.runOnMap { map ->
            map.setOnPolylineClickListener { polyline ->
                val tripId = polyline.tag as? Int ?: return@setOnPolylineClickListener
                viewModel.loadTrip(tripId).observeOn(AndroidSchedulers.mainThread()).subscribe { trip ->
                    tripPanel.bindTrip(trip)
                    tripPanel.open()
                }.addTo(compositeDisposable)
            }
        }
    }

    companion object {
        const val BOUNDS_PADDING_PX = 100
    }
}
