/*
 * Shows a trip on a map: it styles the cluster icons, takes its view models from the host activity
 * and builds a POI pager with a floating trip menu. When the trip loads, its multimedia list goes
 * to the photo gallery. Only the first batch of loaded items builds the POI pager and fills the
 * item count badge. Opening the pager slides the map buttons up and closing it slides them back.
 * Full-screen changes close the trip menu. The navigator and the full-screen subscription are
 * added to compositeDisposable.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.model.Marker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.IconStyle
import library.admistad.pl.map_library.LocationButton.LocationButton
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.viewState.FullScreenState
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialog
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialogViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailMapFragment
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.view.closable.ManageableListPager
import pl.norririo.library.view_utils_library.dip
import pl.norririo.library.view_utils_library.hideView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.map.GlobalMapViewModel
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

class TripDetailMapFragment : AbstractTripDetailMapFragment<SimpleItem, SimpleTrip>() {

    override val showStartEndMarkers: Boolean
        get() = true
    /**
     * Returns false for every item, whatever was clicked.
     */
    override val onMarkerClick: (SimpleItem) -> Boolean = { false }
    /**
     * Opens the item's detail screen, passing only the item id in the bundle.
     */
    override val onInfoWindowClick: (Marker, SimpleItem) -> Unit = { _, data ->
        context.startWithBundle(
            Bundle().putItemId(data.id),
            ItemDetailActivity::class.java
        )
    }
    override val poiFragment: AbstractItemListFragment<SimpleItem> = PoiFragment()
    override val itemDetailActivityClass: Class<*> = ItemDetailActivity::class.java
    /**
     * Lazy because a fragment has no context until it is attached, so building the adapter when
     * the field is first set would get a null context.
     */
    override val infoWindowAdapter: AbstractClusterInfoAdapter<SimpleItem> by lazy {
        SimpleItemInfoWindowAdapter<SimpleItem>(context)
    }

    /**
     * Cluster icons get a white background and stroke with black count text. The same builder is
     * returned so the caller can keep chaining calls on it.
     */
    override fun configureIconStyle(iconStyle: IconStyle.Builder): IconStyle.Builder {
        iconStyle.setClusterBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        iconStyle.setClusterStrokeColor(Color.WHITE)
        iconStyle.setClusterTextColor(Color.BLACK)
        return iconStyle
    }

    override val baseMapLayoutId: Int
        get() = R.layout.base_trip_map_layout
    override val layoutId: Int = R.layout.fragment_trip_detail_map
    override val menuRadius: Int = 65
    /**
     * Scoped to the activity, so the host activity and its other fragments get the same instance.
     * activity!! throws if this is read before the fragment is attached.
     */
    override val tripViewModel: TripDetailViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TripDetailViewModel::class.java)
    }
    override val itemViewModel: ItemListViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ItemListViewModel::class.java)
    }
    override val viewModel: AbstractMapViewModel<SimpleTrip, SimpleItem> by lazy {
        ViewModelProviders.of(activity!!).get(GlobalMapViewModel::class.java)
    }
    override val navigationDialogViewModel: BaseNavigationDialogViewModel by lazy {
        ViewModelProviders.of(activity!!).get(BaseNavigationDialogViewModel::class.java)
    }
    override val fullScreenDrawableId: Int = R.drawable.map_fullscreen_true_icon
    override val partialScreenDrawableId: Int = R.drawable.map_fullscreen_false_icon
    override val navigationDialog: BaseNavigationDialog = NavigationDialog()

    /**
     * Lazy because it needs coreInflater.mainView, the view models and the user-location stream.
     * It is first read in onViewCreated, after the view exists.
     */
    override val tripDetailNavigator: RouterTripDetailNavigator by lazy {
        RouterTripDetailNavigator(
            context,
            coreInflater.mainView as ViewGroup,
            tripViewModel,
            observeUserLocation(),
            viewModel.segmentEmitter
        )
    }

    // The poi pager is only set up for the first loaded batch of objects
    private var wasLoaded = false

    override fun onTripLoaded(trip: Trip) {
        super.onTripLoaded(trip)
        withPhotoGallery(trip.multimediaList)
    }

    /**
     * Later calls leave the pager and badge as they are and only set the flag again.
     */
    override fun onObjectsLoad(objects: List<SimpleItem>, sqlBuilder: ItemSqlBuilder) {
        if (!wasLoaded) {
            withPoiPager(objects)
            // The badge shows the batch size, for example "7" for seven items. An empty batch
            // writes "0", then hides both the badge and the POI button.
            view!!.findViewById<TextView>(R.id.item_count).text = objects.size.toString()
            if (objects.isEmpty()) {
                view!!.findViewById<TextView>(R.id.item_count).hideView()
                view!!.findViewById<ImageButton>(R.id.poi_button).hideView()
            }
        }
        wasLoaded = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Added here so the navigator is disposed whenever the composite is.
        compositeDisposable.add(tripDetailNavigator)
        // The two sub-buttons are registered before createMenu builds the menu around the trip
        // menu button with a radius of 65.
        tripMenuCreator.createSubActionButton(R.drawable.ic_menu_chart, "CHART_BUTTON")
        tripMenuCreator.createSubActionButton(R.drawable.ic_photo_menu, "PHOTO_BUTTON")
        tripMenuCreator.createMenu(menuRadius, view.findViewById<ImageButton>(R.id.trip_menu_button))
    }

    /**
     * The pager gets an emitter that is true only in OPEN_WITHOUT_MENU, so it can react when the
     * map takes the whole screen.
     */
    override fun withPoiPager(data: List<SimpleItem>, params: ViewGroup.LayoutParams?): ManageableListPager {
        val hasItems = data.isNotEmpty()
        val group = view as ViewGroup
        val fullScreenEmitter = tripViewModel.fullScreenRelay.observable
            .map { it == FullScreenState.OPEN_WITHOUT_MENU }

        // Close the trip menu when the map goes full screen or the navigation dialog is shown
        tripViewModel.fullScreenRelay.observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                when (state) {
                    // States other than these two match no branch and are ignored.
                    FullScreenState.OPEN_WITHOUT_MENU -> {
                        tripMenuCreator.menu?.close(true)
                    }
                    // In normal mode the menu is closed only while the navigation dialog is
                    // showing.
                    FullScreenState.OPEN_NORMAL -> {
                        if (navigationDialog.isVisible)
                            tripMenuCreator.menu?.close(true)
                    }
                }
            }.addTo(compositeDisposable)

        // The trailing callback gets the pager's open state. When it is false, the buttons return
        // to their resting offset of 0.
        val manageableView = ManageableListPager.createDefault(
            context,
            group,
            params,
            fullScreenEmitter
        ) {
            if (!it) animateButtonsOnValue(dip(0).toFloat())
        }

        // A click marks the pager as the current open view and opens it. It then lifts the buttons
        // by 120 dp so they clear the pager, and closes the trip menu.
        view!!.findViewById<ImageButton>(R.id.poi_button).onClick {
            currentOpenView = manageableView
            manageableView.internalOpen()
            animateButtonsOnValue(dip(-120).toFloat())
            tripMenuCreator.menu?.close(true)
        }

        // The list fragment is attached only when there are items. With an empty list the pager is
        // returned with no content, and its button is hidden by onObjectsLoad.
        if (hasItems)
            manageableView.setFragment(poiFragment, childFragmentManager)
        return manageableView
    }

    /**
     * Moves the location, layer and POI buttons and the count badge to the same absolute
     * translationY, with an overshoot. The value is a target, not a step, so calling it twice with
     * -120 dp leaves them at -120 dp, and 0 puts them back.
     */
    fun animateButtonsOnValue(value: Float) {
        view!!.findViewById<LocationButton>(R.id.location_button)
            .animate().apply {
                translationY(value)
                interpolator = OvershootInterpolator()
            }.start()

        view!!.findViewById<ImageButton>(R.id.map_layer_button)
            .animate().apply {
                translationY(value)
                interpolator = OvershootInterpolator()
            }.start()

        view!!.findViewById<ImageButton>(R.id.poi_button)
            .animate().apply {
                translationY(value)
                interpolator = OvershootInterpolator()
            }.start()

        view!!.findViewById<TextView>(R.id.item_count)
            .animate().apply {
                translationY(value)
                interpolator = OvershootInterpolator()
            }.start()
    }
}
