/*
 * Hosts a MapView for the audio guide and holds back its set-up until the view has been measured,
 * by queuing onViewMeasured on the transmitter from AbstractPostFragment. When that runs, the
 * PoiCreator is attached to the map and view states start reaching onNewAudioGuideResponse.
 * Subclasses supply the view model, icon generator and info adapter that the lazy PoiCreator is
 * built from. They draw each state with showEmptyLayout, centerCamera and their own updateMarkers.
 * Unlike the list and panel fragments, this one only observes the view model and never calls start
 * on it.
 */
package pl.norririo.framework.treespot_audioguide_framework.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.DefaultIconGenerator
import library.admistad.pl.map_library.Poi.PoiCreator
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideLogicViewModel
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideViewState
import pl.norririo.library.view_utils_library.setVisibilityBoolean
import pl.norririo.treespot.application_audioguide.R
import pl.norririo.treespot.application_audioguide.map.AudioMapItem
import pl.norririo.treespot.application_audioguide.map.AudioMarker

/**
 * The audio guide's map: the trip's places as clustered markers, whose info window opens the
 * place. Once the view is laid out the map is set up and each view state goes to
 * [onNewAudioGuideResponse].
 */
abstract class BaseAudioGuideMapFragment : AbstractPostFragment() {

    abstract val audioGuideViewModel: AudioGuideLogicViewModel<AudioGuideViewState<AudioMapItem>>
    abstract val textSize: Int
    abstract val audioGuideIconGenerator: DefaultIconGenerator<AudioMarker>
    abstract val infoAdapter: AbstractClusterInfoAdapter<AudioMarker>

    val poiCreator: PoiCreator<AudioMarker> by lazy {
        // An info window click passes only the marker's itemId on to onInfoWindowClick; the second
        // argument is ignored.
        PoiCreator(audioGuideIconGenerator, { marker, _ -> onInfoWindowClick(marker.itemId) }, infoWindowAdapter = infoAdapter)
    }

    /**
     * Looked up on every access, so it needs the fragment's view; requireView throws before
     * onCreateView or after the view is destroyed.
     */
    val mapView: MapView get() = requireView().findViewById(R.id.map_view)

    /**
     * getMapAsync hands the map over asynchronously, so the action runs later, not within this
     * call.
     */
    fun MapView.runOnMap(action: (GoogleMap) -> Unit) = getMapAsync { action(it) }

    abstract fun onNewAudioGuideResponse(audioGuideViewState: AudioGuideViewState<AudioMapItem>)

    abstract fun updateMarkers(audioItems: List<AudioMapItem>)

    abstract fun onInfoWindowClick(itemId: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_audio_guide_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Deferred so the map has been laid out; CameraUpdateFactory.newLatLngBounds without a map
        // size fails on a map that has not had its layout.
        onViewMeasuredTransmitter.fragmentRunnables.add { onViewMeasured(view, savedInstanceState) }
    }

    open fun onViewMeasured(view: View, savedInstanceState: Bundle?) {
        mapView.runOnMap { poiCreator.attach(it) }
        audioGuideViewModel.viewState.observe(viewLifecycleOwner) { onNewAudioGuideResponse(it) }
    }

    /** A text over the map tells that the trip has no places. */
    fun showEmptyLayout(content: List<*>) = requireView().findViewById<View>(R.id.info_text).setVisibilityBoolean(content.isEmpty())

    fun centerCamera(content: List<AudioMapItem>) {
        // LatLngBounds.Builder.build throws when nothing was included, so an empty trip leaves the
        // camera as it is.
        if (content.isEmpty()) return
        val bounds = LatLngBounds.builder().apply { content.forEach { include(LatLng(it.latitude, it.longitude)) } }.build()
        mapView.runOnMap { it.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING_PX)) }
    }

    private companion object {
        /**
         * Pixels kept between the outermost markers and the map's edges.
         */
        const val BOUNDS_PADDING_PX = 100
    }
}
