/*
 * Shows trips in a vertical list whose row clicks open the trip detail screen. The filter and list
 * view models come lazily from the hosting activity, so fragments of that activity share them. The
 * first items-and-location load tags the list to scroll to top once, and every view state restore
 * pushes distance as the picked sort.
 */
package pl.norririo.treespot.application_basic.screen.map

import android.location.Location
import android.os.Bundle
import android.content.Intent

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BaseTripViewHolder
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.taskFactories.RouterMapTaskFactory
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.filter.ApplicationFilterViewModel
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity
import pl.norririo.treespot.application_basic.screen.trip.list.TripListViewModel

open class BaseTripListFragment: AbstractItemListFragment<SimpleTrip>(){

    /**
     * Lazy and activity-scoped, so first access needs the fragment attached, since activity!!
     * throws otherwise.
     */
    override val filterViewModel: ApplicationFilterViewModel  by lazy {
        ViewModelProviders.of(activity!!).get(ApplicationFilterViewModel::class.java)
    }
    override val layoutManager: RecyclerView.LayoutManager by lazy {
        LinearLayoutManager(context)
    }

    override val adapter: ItemAutoNotifyAdapter<SimpleTrip> by lazy {
        createListAdapter()
    }

    override val viewModel: TripListViewModel  by lazy {
        ViewModelProviders.of(activity!!).get(TripListViewModel::class.java)
    }

    /**
     * Looked up on every access, so it is only usable while the fragment's view exists.
     */
    override val listView: RecyclerView
        get() = view!!.findViewById(R.id.list)

    /**
     * Query builder chained with the simple, trip-attribute and photo-id options.
     */
    override var itemSqlBuilder = ItemSqlBuilder().withSimple().withTripAttributes().withPhotoId()

    /**
     * Open so subclasses can supply a different row layout, and read each time a row view is
     * inflated.
     */
    open val rowId = R.layout.row_trip;

    private var firstTime = true;

    /**
     * Returns a data-class copy with both the display distance text and its numeric value
     * replaced.
     */
    override fun copyWithNewDistance(entity: SimpleTrip, newDistance: String, newNumberDistance: Long): SimpleTrip {
        return entity.copy(distance =  newDistance, numberDistance =  newNumberDistance)
    }

    protected open fun createListAdapter(): ItemAutoNotifyAdapter<SimpleTrip>{
        val listAdapter =  ItemAutoNotifyAdapter( BaseViewHolderManager { group ->
            val view = layoutInflater.inflate(rowId, group, false);
            BaseTripViewHolder(view);
        })
        listAdapter.setOnViewClicked{ _, _, simpleItem ->
            val bundle = Bundle().putItemId(simpleItem.id).putTask(RouterMapTaskFactory.SELECT_TRIP_BY_ID)
            val intent = Intent(context, TripDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startWithDefaultAnimation(intent)
        }

        return listAdapter
    }

    override fun onItemsAndLocationLoaded(items: List<SimpleTrip>, location: Location) {
        super.onItemsAndLocationLoaded(items, location)
        // Only the first load after creation sets the scroll-to-top tag, and later reloads leave
        // currentListTag untouched here.
        if(firstTime){
            currentListTag = ScreenModelTag.SCROLL_TO_TOP;
            firstTime = false;
        }
    }



    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Each restore emits a one-element list holding the distance sort option, so distance
        // becomes the picked sort again.
        filterViewModel.pickedCollectionSortSubject.onNext(listOf(SimpleTrip.distanceComparator.createCollectionSortOption()))
    }

    override val possibleComparators: List<CollectionComparator<SimpleTrip>>
        get() = SimpleTrip.comparators
}
