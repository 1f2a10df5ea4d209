/*
 * Implements the global map screen on top of the shared map base fragment by supplying its
 * layouts, an activity-scoped view model, a POI creator and a trip panel. The trip panel wraps one
 * item pager view that is inflated once per fragment instance and re-attached to each new root
 * view. After view state is restored, the fragment sets distance sorting and wires the filter
 * views to a single category dialog, whose title callback updates the filter label. While the view
 * is resumed, place drawings are loaded from a repository and drawn onto the map.
 */
package pl.norririo.treespot.application_basic.screen.map

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.yield
import library.admistad.pl.map_library.Clustering.IconGenerator
import library.admistad.pl.map_library.Clustering.IconStyle
import library.admistad.pl.map_library.Poi.PoiCreator
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractGlobalMapFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.BaseTripDetailPanel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.TreespotIconGenerator
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.view_utils_library.getLayoutInflater
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.filter.CategoryFilterTitleListener
import pl.norririo.treespot.application_basic.screen.filter.MapFilterCategoryDialog
import pl.norririo.treespot.application_basic.screen.map.placeDrawings.PlaceDrawingRepository

class GlobalMapFragment : AbstractGlobalMapFragment(), CategoryFilterTitleListener {

    /**
     * One dialog instance is created on first use and reused by both filter views.
     */
    private val filterDialog: MapFilterCategoryDialog by lazy {
        MapFilterCategoryDialog()
    }
    override val layoutId: Int
        @LayoutRes get() = R.layout.fragment_map


    override val baseMapLayoutId: Int
        get() = R.layout.base_map_layout

    /**
     * Scoped to the activity, so the same view model instance is returned to every fragment of
     * that activity and outlives view recreation; activity!! throws if this is first read before
     * the fragment is attached.
     */
    override val viewModel: AbstractMapViewModel<SimpleTrip, SimpleItem> by lazy {
        ViewModelProviders.of(activity!!).get(GlobalMapViewModel::class.java)
    }

    override val poiCreator: PoiCreator<SimpleItem> by lazy {
        GlobalMapPoiCreator(this)
    }

    val pagerView by lazy {
        // Inflated without a parent; it is attached to each new root in onViewCreated.
        context.getLayoutInflater().inflate(R.layout.managable_item_pager_view_layout, null)
    }

    /**
     * Built lazily from pagerView, so the panel and the root view always share the same single
     * pager instance.
     */
    override val tripPanel: BaseTripDetailPanel by lazy {
        TripPanel(childFragmentManager, pagerView)
    }

    val FILTER_DIALOG_TAG = "FILTER_DIALOG_TAG"

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Each restore pushes a one-element list holding the distance sort option, replacing any
        // sort chosen earlier.
        filterViewModel.pickedCollectionSortSubject.onNext(listOf(SimpleTrip.distanceComparator.createCollectionSortOption()))
        // The filter label and the filter button both open the same dialog under the same tag.
        requireView().findViewById<TextView>(R.id.filter_name).onClick {
            filterDialog.show(childFragmentManager, FILTER_DIALOG_TAG)
        }

        requireView().findViewById<TextView>(R.id.filter)
            .onClick {
                filterDialog.show(childFragmentManager, FILTER_DIALOG_TAG)
            }

    }


    /**
     * requireView throws if a title arrives while the fragment has no view.
     */
    override fun onNewCategoryTitle(title: String) {
        requireView().findViewById<TextView>(R.id.filter_name).text = title
    }


    override fun onPoiLoaded(pois: List<*>) {
        super.onPoiLoaded(pois)
        // Runs after the base class has handled the POIs, so map readiness is signalled only once
        // they are in place.
        onMapContentReady()

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root must be a ViewGroup, otherwise this cast throws ClassCastException; after it,
        // the smart cast allows addView.
        view as ViewGroup
        (pagerView.parent as? ViewGroup)?.removeView(pagerView)
        // A view with a parent cannot be added again without IllegalStateException, hence the
        // detach above when the root is recreated while this fragment instance lives on.
        view.addView(pagerView)

        viewModel.publishTitle(getString(R.string.map))
        // The block starts only once the view lifecycle reaches RESUMED, pauses when it drops
        // below, and is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // yield lets other work run and throws if the job was cancelled, so drawings are not
            // drawn onto a map whose view is gone.
            PlaceDrawingRepository(ItemRepository(ItemConverter())).getAll().let { list ->
                yield()
                mapView.runOnMap { map ->
                    list.forEach {
                        it.drawOnMap(map)
                    }
                }
            }
        }

    }


    /**
     * Mixes context with requireContext, so building the generator on a detached fragment throws
     * at the color lookup.
     */
    internal fun createIconGenerator(): IconGenerator<SimpleItem> {
        val iconGenerator = TreespotIconGenerator<SimpleItem>(context)
        val builder = IconStyle.Builder(context)
        builder.setClusterBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        builder.setClusterStrokeColor(Color.WHITE)
        builder.setClusterTextColor(Color.BLACK)
        val style = builder.build()
        iconGenerator.setIconStyle(style)
        return iconGenerator
    }

}
