/*
 * Lays a map under the subclass's layout and fills it from three view models. When tripViewModel
 * delivers the trip, onTripLoaded stores it and asks itemViewModel for the trip's places and
 * viewModel for its route. The places come back through listEmitter and go to the POI creator; the
 * route is drawn as a polyline. Requests on navigationDialogViewModel's relay either show the
 * navigation dialog or start navigation to the trip's point. Every subscription is handled on the
 * main thread and kept in compositeDisposable, and every map call goes through runOnMap, which
 * waits for the map.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.annotation.DrawableRes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.IconStyle
import library.admistad.pl.map_library.Poi.PoiCreator
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.extensions.hasTask
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core.extensions.startGoogleMapNavigation
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.router.navigation.TripNavigationType
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractGlobalMapFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialog
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialogViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.taskFactories.RouterMapTaskFactory
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.framework.treespot_framework.view.closable.ManageableListPager
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseModel
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel

/**
 * A trip's map: its route (with start and end markers), its places as POIs with their list in a
 * pager, a menu for the photos, and the navigation the content asks for. With the
 * SELECT_TRIP_BY_ID task the camera frames the trip.
 */
abstract class AbstractTripDetailMapFragment<I : AbstractSimpleItem, T : AbstractSimpleItem> : AbstractPostFragment() {
    /**
     * When true, onTripLoaded puts a marker titled with the trip's name at the route's first point
     * and an untitled one at its last.
     */
    abstract val showStartEndMarkers: Boolean
    abstract val onMarkerClick: (SimpleItem) -> Boolean
    /**
     * PoiCreator calls its handler with (item, marker); the lambda in poiCreator swaps these into
     * this order.
     */
    abstract val onInfoWindowClick: (Marker, SimpleItem) -> Unit
    /**
     * withPoiPager puts this fragment into the pager only when it is given places.
     */
    abstract val poiFragment: AbstractItemListFragment<SimpleItem>
    abstract val itemDetailActivityClass: Class<*>
    abstract val infoWindowAdapter: AbstractClusterInfoAdapter<SimpleItem>
    abstract val baseMapLayoutId: Int
    abstract val layoutId: Int
    abstract val menuRadius: Int
    abstract val tripViewModel: AbstractItemDetailViewModel<Trip>
    abstract val itemViewModel: AbstractItemListViewModel<SimpleItem>
    abstract val viewModel: AbstractMapViewModel<SimpleTrip, SimpleItem>
    abstract val navigationDialogViewModel: BaseNavigationDialogViewModel
    abstract val fullScreenDrawableId: Int
    abstract val partialScreenDrawableId: Int
    abstract val navigationDialog: BaseNavigationDialog
    abstract val tripDetailNavigator: Disposable

    /**
     * Lazy because requireContext throws before the fragment is attached; hasToolbar is set off
     * before the first inflate.
     */
    val coreInflater: CoreInflater by lazy { CoreInflater(requireContext()).apply { hasToolbar = false } }
    val tripMenuCreator = TripMenuCreator()
    var currentOpenView: ManageableListPager? = null
    /**
     * Set only by withPhotoGallery; while empty, the photo button opens nothing.
     */
    private var photos: List<Multimedia> = emptyList()
    /**
     * Set by onTripLoaded; until then a TO_START_BY_GOOGLE request does nothing.
     */
    private var trip: Trip? = null
    /**
     * Lazy so the icon style and the abstract handlers are read after the subclass is built. It is
     * first used when the map is ready or the places arrive.
     */
    private val poiCreator by lazy {
        val icons = TreespotIconGenerator<SimpleItem>(context)
        icons.setIconStyle(configureIconStyle(IconStyle.Builder(context)).build())
        PoiCreator(icons, { item: SimpleItem, marker: Marker -> onInfoWindowClick(marker, item) }, onMarkerClick, infoWindowAdapter)
    }

    /**
     * getMapAsync runs the action once the map is ready, on the main thread, so the action can run
     * after its caller returns. requireView throws when the fragment has no view, and the layout
     * must hold a MapView with the id map_view.
     */
    private fun runOnMap(action: (GoogleMap) -> Unit) = requireView().findViewById<MapView>(R.id.map_view).getMapAsync { action(it) }

    /**
     * Hook to change the cluster icon style; the default returns the builder unchanged.
     */
    open fun configureIconStyle(iconStyle: IconStyle.Builder): IconStyle.Builder = iconStyle

    /**
     * The map layout takes its layout params from the returned view but is added to coreInflater's
     * mainView at index 0. It therefore lies beneath that view's other children.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        coreInflater.inflate(layoutId).also {
            (coreInflater.mainView as ViewGroup).addView(inflater.inflate(baseMapLayoutId, it as ViewGroup, false), 0)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        runOnMap { poiCreator.attach(it) }
        // Loading and error models are dropped; only a loaded trip starts the places and route
        // loads.
        tripViewModel.itemEmitter.observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (it is ResponseModel.Success) onTripLoaded(it.data)
        }.addTo(compositeDisposable)
        itemViewModel.listEmitter.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Only Loaded lists go on. The markers get the places, and onObjectsLoad gets them
            // with the builder that onTripLoaded last set.
            if (it is ListScreenModel.Loaded) {
                poiCreator.items = it.data
                onObjectsLoad(it.data, placesSql)
            }
        }.addTo(compositeDisposable)
        navigationDialogViewModel.navigationRelay.observable.observeOn(AndroidSchedulers.mainThread()).subscribe {
            when (it) {
                // isAdded keeps a second request from showing the dialog again while it is shown.
                TripNavigationType.ON_TRIP_BY_ROUTER -> if (!navigationDialog.isAdded) navigationDialog.show(childFragmentManager, null)
                // Navigates to the trip's own latitude and longitude; the Location's provider name
                // "trip" is only a label.
                TripNavigationType.TO_START_BY_GOOGLE -> trip?.let { trip ->
                    context.startGoogleMapNavigation(Location("trip").apply { latitude = trip.latitude; longitude = trip.longitude })
                }
            }
        }.addTo(compositeDisposable)
    }

    /**
     * Starts as an empty builder. onTripLoaded replaces it with the trip's places query before
     * loading, so onObjectsLoad is passed the query that produced the list.
     */
    private var placesSql = ItemSqlBuilder()

    /**
     * Stores the trip and starts two loads. The places go through itemViewModel and come back via
     * listEmitter; the route goes through viewModel.loadSegments and is handled here.
     */
    open fun onTripLoaded(trip: Trip) {
        this.trip = trip
        placesSql = ConnectedItem.PlacesOnTrip.getSqlBuilder(trip.id)
        itemViewModel.loadItems(placesSql)
        // Selects only this trip by id, so loadSegments gives one segment for it, or none when the
        // id matches no row.
        val tripSql = ItemSqlBuilder().withSimple().filterById { FilterOption.EQ(it, trip.id) }.buildSql()
        viewModel.loadSegments(tripSql).observeOn(AndroidSchedulers.mainThread()).subscribe { segments ->
            val route = segments.flatMap { it.points }
            // A trip without places draws nothing. This also keeps first(), last() and
            // LatLngBounds.build() from getting an empty list, which build() would reject.
            if (route.isEmpty()) return@subscribe
            // The line's colour and width come from the app's router settings.
            val router = BaseTreespotApplication.settings.databaseSettings.routerSettings
            runOnMap { map ->
                map.addPolyline(PolylineOptions().addAll(route).color(router.selectedTripColor).width(router.selectedTripWidth))
                if (showStartEndMarkers) {
                    map.addMarker(MarkerOptions().position(route.first()).title(trip.name))
                    map.addMarker(MarkerOptions().position(route.last()))
                }
                if (arguments?.hasTask(RouterMapTaskFactory.SELECT_TRIP_BY_ID) == true) {
                    // The bounds hold every route point, and the camera keeps BOUNDS_PADDING_PX
                    // pixels of padding around them.
                    val bounds = LatLngBounds.builder().apply { route.forEach { include(it) } }.build()
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, AbstractGlobalMapFragment.BOUNDS_PADDING_PX))
                }
            }
        }.addTo(compositeDisposable)
    }

    /** The photo button opens these in the gallery. */
    fun withPhotoGallery(multimedia: List<Multimedia>) {
        // Non-photo multimedia is dropped; each call replaces the earlier list.
        photos = multimedia.filter { it.isPhoto }
    }

    /**
     * Hook called on the main thread with each loaded list of places.
     */
    open fun onObjectsLoad(objects: List<SimpleItem>, sqlBuilder: ItemSqlBuilder) {}

    /** A pager over the map with the places' list, opened by its caller. */
    open fun withPoiPager(data: List<SimpleItem>, params: ViewGroup.LayoutParams? = null): ManageableListPager =
        ManageableListPager.createDefault(context, view as ViewGroup, params, Observable.never()) {}
            .also { if (data.isNotEmpty()) it.setFragment(poiFragment, childFragmentManager) }

    /** The circular menu around an anchor button: its sub-action buttons show while it is open. */
    inner class TripMenuCreator {
        /**
         * Filled by createSubActionButton; createMenu places the buttons in this order, index 0
         * first.
         */
        private val buttons = mutableListOf<ImageButton>()
        /**
         * Null until createMenu runs.
         */
        var menu: Menu? = null
            private set

        /**
         * Buttons start hidden and stay out of any layout until createMenu. Only the one tagged
         * PHOTO_BUTTON gets a click action, which opens the gallery.
         */
        fun createSubActionButton(@DrawableRes iconId: Int, tag: String) {
            buttons += ImageButton(requireContext()).apply {
                setImageResource(iconId)
                this.tag = tag
                visibility = View.GONE
                if (tag == PHOTO_BUTTON) setOnClickListener { openGallery() }
            }
        }

        /**
         * Call only after every createSubActionButton call, because buttons made later are neither
         * placed nor toggled. The buttons spread over a quarter circle to the left of and above
         * the anchor.
         */
        fun createMenu(radius: Int, anchor: ImageButton) {
            val parent = anchor.parent as ViewGroup
            // The angle between neighbours, so the first and last buttons are 90 degrees apart: 3
            // buttons give 0°, 45° and 90°. maxOf avoids dividing by zero when there is one
            // button, which then sits at 0°.
            val step = Math.PI / 2 / maxOf(1, buttons.size - 1)
            val density = anchor.resources.displayMetrics.density
            buttons.forEachIndexed { index, button ->
                parent.addView(button)
                // With radius 40, density 2 and angle 0 the translation is (anchor.x − 80,
                // anchor.y). At 90° it is (anchor.x, anchor.y − 80).
                button.translationX = anchor.x - (radius * density * Math.cos(step * index)).toFloat()
                button.translationY = anchor.y - (radius * density * Math.sin(step * index)).toFloat()
            }
            // Each anchor click opens or closes the menu; this replaces any click listener the
            // anchor had.
            menu = Menu(buttons).also { menu -> anchor.setOnClickListener { menu.toggle() } }
        }
    }

    /**
     * Shows and hides the given views together; isOpen records which of the two was done last.
     */
    class Menu(private val buttons: List<View>) {
        var isOpen = false
            private set

        fun toggle() = if (isOpen) close(true) else open()

        fun open() {
            buttons.forEach { it.visibility = View.VISIBLE }
            isOpen = true
        }

        fun close(animated: Boolean) {
            buttons.forEach { it.visibility = View.GONE }
            isOpen = false
        }
    }

    /**
     * Opens the gallery at index 0 with every photo's id; with no photos it returns at once.
     */
    private fun openGallery() {
        if (photos.isEmpty()) return
        context.startWithBundle(Bundle().putIds(photos.map { it.id }).putIndex(0), TreespotGalleryActivity::class.java)
    }

    companion object {
        /**
         * Tag that marks the sub-action button which opens the gallery.
         */
        const val PHOTO_BUTTON = "PHOTO_BUTTON"
    }
}
