/*
 * Shows the active trip's audio guide items as clustered map markers, and opens an item's detail
 * screen from its info window. The view model is built for the trip id read from
 * AudioGuidePreferences and is started once the view is measured. It then delivers view states to
 * onNewAudioGuideResponse. Each state with content builds or refreshes the markers and updates the
 * empty layout; only the first one also centers the camera.
 */
package pl.norririo.treespot.application_audioguide.map

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.DefaultIconGenerator
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideViewState
import pl.norririo.framework.treespot_audioguide_framework.map.BaseAudioGuideMapFragment
import pl.norririo.framework.treespot_audioguide_framework.map.marker.MarkerUtils
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.library.audio_manager_library.service.AudioGuidePreferences
import pl.norririo.treespot.application_audioguide.R
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity

class AudioGuideMapFragment : BaseAudioGuideMapFragment() {

    /**
     * Koin shares this instance with the host activity, so the trip id is read only when the
     * instance is first created.
     */
    override val audioGuideViewModel: AudioGuideMapViewModel by sharedViewModel {
        parametersOf(AudioGuidePreferences.getActiveTripId())
    }

    override val textSize: Int = 18

    override val audioGuideIconGenerator: DefaultIconGenerator<AudioMarker> by lazy {
        AudioguideIconGenerator(requireContext(), textSize)
    }

    override val infoAdapter: AbstractClusterInfoAdapter<AudioMarker> by lazy {
        AudioPlaceInfoWindowAdapter(context)
    }

    /**
     * Set after the first state with content, so later updates leave the camera where it is.
     */
    private var wasCentered = false

    override fun onNewAudioGuideResponse(audioGuideViewState: AudioGuideViewState<AudioMapItem>) {
        // Loading and error states are ignored, so the markers from the last content stay on the
        // map.
        if (audioGuideViewState.isLoading || audioGuideViewState.showError) {
        } else {
            val content = audioGuideViewState.content
            updateMarkers(content)
            showEmptyLayout(content)
            if (!wasCentered) {
                centerCamera(content)
                wasCentered = true
            }
        }
    }

    override fun onViewMeasured(view: View, savedInstanceState: Bundle?) {
        super.onViewMeasured(view, savedInstanceState)
        // Caps the zoom at level 19; the view model starts only after the base class has handled
        // the measured view.
        mapView.runOnMap {
            it.setMaxZoomPreference(19f)
        }
        audioGuideViewModel.start()
    }

    override fun updateMarkers(audioItems: List<AudioMapItem>) {
        // While there are no markers, the whole list is turned into markers. An empty list leaves
        // the markers empty, so the next update builds them again.
        if (poiCreator.items.isEmpty()) {
            poiCreator.items = audioItems.map {
                AudioMarker(it.itemId, it.name, it.longitude, it.latitude, it.isVisited)
            }
        } else {
            // Markers already exist: only refresh the visited state and icon of each cluster's marker
            poiCreator.runOnClusterManager { clusterManager ->
                clusterManager.mRenderer.mMarkers.keys.forEach { cluster ->
                    // Every item of the cluster takes its visited state, for the markers drawn
                    // after zooming; a single item's marker takes its icon, while a cluster of
                    // several keeps its grouped icon.
                    cluster.items.forEach { item -> audioItems.firstOrNull { it.itemId == item.itemId }?.let { item.visited = it.isVisited } }
                    // This item's id matters only when the cluster holds one item, where it names
                    // the single marker whose icon may change.
                    val marker = cluster.items.first()
                    val id = marker.itemId
                    // A single-item cluster whose id is in the new list gets a fresh bitmap. A
                    // cluster of two or more items, or an id missing from the list, keeps its
                    // current icon.
                    audioItems.firstOrNull { it.itemId == id }?.takeIf { cluster.items.size == 1 }?.let {
                        val bitmap = (if (marker.visited) createVisitedMarkerBitmap() else createNormalMarkerBitmap())
                        clusterManager.mRenderer.mMarkers.get(cluster)?.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    }
                }
            }
        }
    }

    private fun createNormalMarkerBitmap(): Bitmap =
            MarkerUtils.createMarkerBitmap(requireContext(), R.drawable.audio_marker_normal)


    private fun createVisitedMarkerBitmap(): Bitmap =
            MarkerUtils.createMarkerBitmap(requireContext(), R.drawable.audio_marker_visited)

    /**
     * Opens the detail screen for the clicked item's id.
     */
    override fun onInfoWindowClick(itemId: Int) {
        requireActivity().startWithItemId(itemId, ItemDetailActivity::class.java)
    }

}
