/*
 * Shows trips in a vertical RecyclerView by filling in the hooks of a generic item list fragment.
 * createListAdapter makes view holders from the row layout in rowId, and tapping a row opens
 * TripDetailActivity with the trip id and a routing task. The view model comes from the host
 * activity, so the fragment and its activity share one TripListViewModel. The fragment also gives
 * the query builder, the sort options and a way to copy a trip with a new distance.
 */
package pl.norririo.treespot.application_basic.screen.trip.list

import android.content.Intent
import android.os.Bundle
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
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity

open class BaseTripListFragment : AbstractItemListFragment<SimpleTrip>() {

    /**
     * Subclasses override this to use another row layout; it is read each time a view holder is
     * created.
     */
    protected open val rowId: Int = R.layout.row_trip_recommended

    override val adapter: ItemAutoNotifyAdapter<SimpleTrip> by lazy { createListAdapter() }

    override val layoutManager: RecyclerView.LayoutManager by lazy { LinearLayoutManager(context) }

    override var itemSqlBuilder: ItemSqlBuilder = ItemSqlBuilder()
            .withSimple().withTripAttributes().withPhotoId()

    /**
     * activity!! throws if the fragment is not attached; scoping to the activity makes this the
     * same instance TripListActivity gets.
     */
    override val viewModel by lazy { ViewModelProviders.of(activity!!).get(TripListViewModel::class.java) }

    override val layoutId: Int = R.layout.fragment_list

    // Throws if read before the fragment's view exists or after it is destroyed.
    override val listView: RecyclerView get() = view!!.findViewById(R.id.list)


    protected open fun createListAdapter(): ItemAutoNotifyAdapter<SimpleTrip> {
        // The lambda gets the parent group and inflates with attachToRoot false, because
        // RecyclerView attaches rows itself.
        val viewHolderManager = BaseViewHolderManager<SimpleTrip>({
            BaseTripViewHolder(layoutInflater.inflate(rowId, it, false))
        })

        val adapter = ItemAutoNotifyAdapter<SimpleTrip>(viewHolderManager)
        // Only the clicked item is used: its id and the SELECT_TRIP_BY_ID task go into the intent
        // extras.
        adapter.setOnViewClicked { _, _, item ->
            val bundle = Bundle()
                    .putItemId(item.id)
                    .putTask(RouterMapTaskFactory.SELECT_TRIP_BY_ID)

            val intent = Intent(context, TripDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startWithDefaultAnimation(intent)
        }
        return adapter
    }

    /**
     * The getter reads SimpleTrip.comparators again on each access instead of keeping a copy.
     */
    override val possibleComparators: List<CollectionComparator<SimpleTrip>> get() = SimpleTrip.comparators



    /**
     * The data-class copy keeps all other fields; the display text and the numeric distance are
     * replaced together so they stay in step.
     */
    override fun copyWithNewDistance(entity: SimpleTrip, newDistance: String, newNumberDistance: Long) = entity.copy(
            distance = newDistance,
            numberDistance = newNumberDistance
    )



}
