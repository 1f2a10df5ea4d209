package pl.norririo.treespot.application_basic.screen.planner.planner_fragments

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_database.types.PlannerType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.planner.PlannerState
import pl.norririo.framework.treespot_framework.taskFactories.RouterMapTaskFactory
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.trip.detail.TripDetailActivity
import pl.norririo.treespot.application_basic.screen.trip.list.BaseTripListFragment

/**
 * Trips tab of the planner. It lists only trips that are in the planner and lets the user remove
 * them.
 */
public class PlannerTripsFragment : BaseTripListFragment(), DeleteFromPlannerInterface {

    /**
     * The base class gets the planner row layout through this override. The adapter below inflates
     * it too.
     */
    override val rowId: Int = R.layout.row_trip_planner
    override val enablePlanner: Boolean = true
    override val emptyLayoutId: Int = R.layout.empty_trips_list_layout
    /**
     * Limits the base query to planner trips (places share the planner type). The same builder is
     * used again for every reload.
     */
    override var itemSqlBuilder: ItemSqlBuilder = super.itemSqlBuilder.filterByPlanner()
            .filterByType { FilterOption.EQ(it, ItemType.TRIP) }

    override fun createListAdapter(): ItemAutoNotifyAdapter<SimpleTrip> {

        val viewHolderManager = BaseViewHolderManager<SimpleTrip> {
            val view = layoutInflater.inflate(rowId, it, false)
            return@BaseViewHolderManager TripPlannerViewHolder(this@PlannerTripsFragment, view)
        }
        val adapter = ItemAutoNotifyAdapter(viewHolderManager)
        adapter.setOnViewClicked { _: Int, _: Int, simpleTrip ->
            // The detail screen gets both the trip id and the SELECT_TRIP_BY_ID task, so it opens
            // with that trip selected.
            val bundle = Bundle().putItemId(simpleTrip.id)
                    .putTask(RouterMapTaskFactory.SELECT_TRIP_BY_ID)
            val intent = Intent(context, TripDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startWithDefaultAnimation(intent)
        }

        return adapter

    }


    /**
     * The subscription is added to compositeDisposable and lives only as long as that container.
     * Planner states other than CHANGED are ignored.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Reload the list whenever the planner content changes
        PlannerManager
                .observePlanner()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    if (state == PlannerState.CHANGED) {
                        viewModel.loadItems(itemSqlBuilder)
                    }
                }
                .addTo(compositeDisposable)
    }

    override fun onDeleteClicked(position: Int) {
        // Trips are removed with the same REGULAR_TREESPOT planner type as places. The id is read
        // before the row is dropped, because the position then moves to the next trip.
        // A row already on its way out has no position any more.
        if (position == RecyclerView.NO_POSITION) return
        PlannerManager.removeFromPlanner(adapter.items[position].id, PlannerType.REGULAR_TREESPOT)
        removeAtPosition(position)
    }
}
