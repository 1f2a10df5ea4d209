/*
 * Shows trips in a RecyclerView on top of a generic item-list fragment, loading them with a query
 * that includes trip attributes and a photo id. Both view models come from the host activity's
 * scope, so their state outlives this fragment and is shared with anything else in that activity.
 * When its view state is restored, the fragment pushes distance as the chosen sort and wires both
 * filter labels to the parent activity's listener. Tapping a row opens the trip detail screen for
 * that trip.
 */
package pl.norririo.treespot.application_basic.screen.trip.list

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BaseTripViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.taskFactories.RouterMapTaskFactory
import pl.norririo.library.android_utils_library.ParentActivityDelegate
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.filter.ApplicationFilterViewModel
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity

class TripListFragment : AbstractItemListFragment<SimpleTrip>() {

    override val layoutId = R.layout.trips_fragment_list

    /**
     * Uses activity!!, so the first access must happen while the fragment is attached, or it
     * throws.
     */
    override val filterViewModel: ApplicationFilterViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ApplicationFilterViewModel::class.java)
    }

    override val layoutManager: RecyclerView.LayoutManager by lazy {
        LinearLayoutManager(context)
    }

    /**
     * Built lazily, so rowId and the fragment's inflater are already available when the row
     * factory first runs.
     */
    override val adapter: ItemAutoNotifyAdapter<SimpleTrip> by lazy {
        createListAdapter()
    }

    override val viewModel: TripListViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TripListViewModel::class.java)
    }

    //----------------------------------------------------------------------------------------------
    // The list scrolls to the top only after the first load
    private var firstTime = true

    /**
     * Looked up on every access through view!!, so it is only usable between view creation and
     * destruction.
     */
    override val listView: RecyclerView
        get() = view!!.findViewById(R.id.list)

    override val possibleComparators: List<CollectionComparator<SimpleTrip>>
        get() = SimpleTrip.comparators

    /**
     * Both the display text and the numeric distance are replaced together so sorting by distance
     * and the shown label stay consistent; all other trip fields are copied unchanged.
     */
    override fun copyWithNewDistance(entity: SimpleTrip, newDistance: String, newNumberDistance: Long): SimpleTrip =
        entity.copy(distance = newDistance, numberDistance = newNumberDistance)

    override var itemSqlBuilder: ItemSqlBuilder = ItemSqlBuilder()
        .withSimple()
        .withTripAttributes()
        .withPhotoId()

    //----------------------------------------------------------------------------------------------
    protected fun createListAdapter(): ItemAutoNotifyAdapter<SimpleTrip> {
        return ItemAutoNotifyAdapter(BaseViewHolderManager({ parent: ViewGroup? ->
            val view = layoutInflater.inflate(rowId, parent, false)
            BaseTripViewHolder(view)
        })).apply {
            // Passes the trip id plus the select-trip-by-id task, so the detail screen receives
            // both the trip and the action to perform.
            setOnViewClicked { _, _, simpleItem: SimpleTrip ->
                val bundle = Bundle().putItemId(simpleItem.id).putTask(RouterMapTaskFactory.SELECT_TRIP_BY_ID)
                val intent = Intent(context, TripDetailActivity::class.java).apply { putExtras(bundle) }
                context.startWithDefaultAnimation(intent)
            }
        }
    }

    /**
     * The base class handles the new items first; only then is the tag switched to scroll to top,
     * and the flag is cleared so later reloads keep the scroll position.
     */
    override fun onItemsAndLocationLoaded(items: List<SimpleTrip>, location: Location) {
        super.onItemsAndLocationLoaded(items, location)
        if (firstTime) {
            this.currentListTag = ScreenModelTag.SCROLL_TO_TOP
            this.firstTime = false
        }
    }

    /**
     * Resolved from the parent activity, which must supply a FilterClickListener.
     */
    private val filterClickListener: FilterClickListener by ParentActivityDelegate()

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs on every state restore, so a recreated view resets the picked sort to a single
        // option, distance.
        filterViewModel.pickedCollectionSortSubject.onNext(listOf(SimpleTrip.distanceComparator.createCollectionSortOption()))

        // The filter name and the filter label both open the same filter action.
        view!!.findViewById<TextView>(R.id.filter_name).onClick {
            filterClickListener.onFilterClicked()
        }

        view!!.findViewById<TextView>(R.id.filter).onClick {
            filterClickListener.onFilterClicked()
        }
    }

    /**
     * Row layout inflated for each trip in the adapter's view holder factory.
     */
    val rowId = R.layout.row_trip
}
