/*
 * Shows a trip's detail panel: a difficulty label, a photo count, an HTML description, two
 * navigation buttons and a horizontal list of places on the trip. The class overrides hooks of the
 * abstract base, supplying views, the builder and the view model lazily, and fills the screen in
 * onItemLoaded when a Trip arrives. Button clicks push values into relays on activity-scoped view
 * models, so anything else sharing that activity sees them. Place loading runs as an Rx chain
 * whose subscription is kept in compositeDisposable.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.viewState.FullScreenState
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.navigation.TripNavigationType
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.binder.BaseTripBinder
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation.BaseNavigationDialogViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailContentFragment
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.treespotConnections.CategoryTypeConnectionProvider
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.library.state.ResponseModel
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.placeList.BasePlaceListFragment

class TripDetailContentFragment : AbstractTripDetailContentFragment() {

    /**
     * Scoped to the activity, so every fragment of that activity gets the same instance;
     * activity!! throws if this is first read before the fragment is attached.
     */
    val navigationDialogModel by lazy {
        ViewModelProviders.of(activity!!).get(BaseNavigationDialogViewModel::class.java)
    }

    /**
     * Built once at construction from the parent's builder and extended, not recomputed on each
     * read.
     */
    override val itemSqlBuilder: ItemSqlBuilder = super.itemSqlBuilder.withDifficulty()

    /**
     * Like the other lazy views here, this relies on view!!, so it must first be read only after
     * the layout is inflated, or it throws.
     */
    override val dragPanel: View by lazy {
        view!!.findViewById<TextView>(R.id.item_name)
    }

    override val scrollView: NestedScrollView by lazy {
        view!!.findViewById<NestedScrollView>(R.id.item_detail_scroll_panel)
    }

    override val viewModel: TripDetailViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TripDetailViewModel::class.java)
    }

    override val itemEmitter: Observable<out ResponseModel<Trip>> by lazy {
        viewModel.itemEmitter
    }

    /**
     * An anonymous binder over the fragment's root view, with the distance text colour taken from
     * baseFontColor; context!! requires an attached fragment.
     */
    override val tripBinder: BaseTripBinder<Trip> by lazy {
        object : BaseTripBinder<Trip>(view!!) {
            override var defaultDistanceFromUserTextColor: Int = ContextCompat.getColor(
                    this@TripDetailContentFragment.context!!,
                    R.color.baseFontColor
            )
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_trip_detail_content


    /**
     * Both buttons are looked up with ?., so a layout without one of them silently skips its
     * listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.on_trip_navigation_button)?.apply {
            setOnClickListener {
                // The full-screen state is pushed before the navigation type, so listeners see the
                // screen change first.
                viewModel.fullScreenRelay.pushToRelay(FullScreenState.OPEN_WITHOUT_MENU)
                navigationDialogModel.navigationRelay.pushToRelay(TripNavigationType.ON_TRIP_BY_ROUTER)
            }
        }

        view.findViewById<TextView>(R.id.by_google_navigation_button)?.apply {
            setOnClickListener {
                navigationDialogModel.navigationRelay.pushToRelay(
                        TripNavigationType.TO_START_BY_GOOGLE
                )
            }
        }
    }

    override fun onItemLoaded(trip: Trip) {
        super.onItemLoaded(trip)
        // Maps 1, 2 and 3 to easy, medium and hard; any other value, such as 0 or 4, shows easy.
        when (trip.difficulty) {
            1 -> view!!.findViewById<TextView>(R.id.item_difficulty).text = getString(R.string.easy)
            2 -> view!!.findViewById<TextView>(R.id.item_difficulty).text = getString(R.string.medium)
            3 -> view!!.findViewById<TextView>(R.id.item_difficulty).text = getString(R.string.hard)
            else -> view!!.findViewById<TextView>(R.id.item_difficulty).text = getString(R.string.easy)
        }

        with(view!!.findViewById<TextView>(R.id.places_of_trip_text)) {
            // The plural form is chosen by the number of photos, not by all multimedia: five items
            // of which three are photos gives quantity 3.
            text = this@TripDetailContentFragment.resources.getQuantityText(R.plurals.photos_from_trip, trip.multimediaList.filter { it.isPhoto }.size)
        }

        // Only PlacesOnTrip entries start a query, one subscription for each such entry.
        CategoryTypeConnectionProvider.getConnectedItems(trip.categoryType).forEach { connectedItem ->
            if (connectedItem is ConnectedItem.PlacesOnTrip) {
                val sqlBuilder = connectedItem.getSqlBuilder(trip.id)
                compositeDisposable.add(
                        ItemRepository(SimpleItemConverter()).loadItems(sqlBuilder)
                                .filter {
                                    // An empty result emits nothing, so the places section stays
                                    // hidden and no child fragment is added.
                                    it.isNotEmpty()
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ preparedItems ->
                                    val fragment = BasePlaceListFragment().apply {
                                        // Loads the items into the list and makes it horizontal,
                                        // snapping to the start.
                                        val prepareList: (BasePlaceListFragment) -> Unit = { placeList ->
                                            placeList.putPreparedItems(preparedItems)
                                            placeList.setListOrientation(LinearLayout.HORIZONTAL)
                                            placeList.setSnapOnList(Gravity.START)
                                        }
                                        // Runs the setup now if the list view already exists, otherwise queues it until it is created
                                        val transmitterFragment = onViewCreatedTransmitter.fragment
                                        if (transmitterFragment is BasePlaceListFragment) {
                                            // The queued function is cast to take any Fragment; it
                                            // works only because it is run against this same place
                                            // list.
                                            if (!onViewCreatedTransmitter.methodExecuted) {
                                                @Suppress("UNCHECKED_CAST")
                                                onViewCreatedTransmitter.fragmentRunnables.add(prepareList as (Fragment) -> Unit)
                                            } else {
                                                prepareList(transmitterFragment)
                                            }
                                        }
                                    }
                                    // The section is shown only after a non-empty result; the
                                    // counter shows the item count, for example "4".
                                    view!!.findViewById<LinearLayout>(R.id.places_of_trip).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.places_counter).text = preparedItems.size.toString()
                                    // replace swaps out any list left by an earlier load in this
                                    // container instead of stacking a second one.
                                    childFragmentManager.beginTransaction().replace(R.id.places_in_trip_fragment, fragment).commit()
                                }, {
                                    // The places' section stays hidden.
                                    it.printStackTrace()
                                })
                )

            }
        }
    }

    override fun setPhotoPager(trip: Trip) {
        super.setPhotoPager(trip)
        // This checks type IMAGE, while the count above uses isPhoto; the text is hidden only when
        // no item has type IMAGE.
        if(trip.multimediaList.filter { it.type == MultimediaType.IMAGE }.isEmpty()){
            view!!.findViewById<TextView>(R.id.places_of_trip_text).visibility = View.GONE
        }
    }


    override fun prepareDescription(description: String, descriptionWebView: WebView?) {
        descriptionWebView?.apply {

            // Colour 0 is fully transparent, so the layout behind shows through the web view.
            setBackgroundColor(0)
            val fontSettings = BaseTreespotApplication.settings.fontSettings

            settings.apply {
                defaultTextEncodingName = "utf-8"
            }

            // The decorator wraps the raw description in markup carrying the app's font, colour,
            // size and left alignment.
            val text: String = WebViewDecorator()
                    .removeHorizontalScroll()
                    .setTextAligment("left")
                    .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT)
                    .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                    .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                    .build(description)

            // A null base URL and a null history URL; the data is read as UTF-8 to match the
            // encoding set above.
            loadDataWithBaseURL(null,
                    text,
                    "text/html",
                    "UTF-8",
                    null)
        }
    }


}
