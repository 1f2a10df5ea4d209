/*
 * Lists the places saved in the planner, each row with a delete icon. The query is the inherited
 * list query narrowed to planner entries. It is built once and passed again on every reload. The
 * adapter creates PlacePlannerViewHolder rows that report deletes back to this fragment, and a row
 * tap opens the item's detail screen. A delete updates the planner and the visible list at once. A
 * CHANGED event from the planner reloads the list from the same query.
 */
package pl.norririo.treespot.application_basic.screen.planner.planner_fragments

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.PlannerType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.planner.PlannerState
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.placeList.BasePlaceListFragment

public class PlannerPlacesFragment : BasePlaceListFragment(), DeleteFromPlannerInterface {
    override val layoutId: Int = R.layout.fragment_list
    private val rowId: Int = R.layout.row_place_planner
    override val enablePlanner: Boolean = true
    override val emptyLayoutId: Int = R.layout.empty_places_list_layout
    /**
     * This is created once from the inherited builder when the fragment is constructed. The
     * CHANGED handler passes this same instance to loadItems.
     */
    override var itemSqlBuilder: ItemSqlBuilder = super.itemSqlBuilder.filterByPlanner()

    override fun createListAdapter(): MultiViewRecyclerAdapter<SimpleItem> {

        val viewHolderManager = BaseViewHolderManager<SimpleItem> {
            // The parent comes from the manager's lambda argument. Passing false leaves attaching
            // the row to the RecyclerView.
            val view = layoutInflater.inflate(rowId, it, false)
            // The fragment is the delete callback, so a row's delete tap ends in onDeleteClicked.
            return@BaseViewHolderManager PlacePlannerViewHolder(this@PlannerPlacesFragment, view)

        }
        val adapter = ItemAutoNotifyAdapter(viewHolderManager)
        // Both position arguments are ignored; only the tapped item's id is sent to the detail
        // screen.
        adapter.setOnViewClicked { _: Int, _: Int, simpleItem ->
            this@PlannerPlacesFragment.context.startWithItemId(simpleItem.id, ItemDetailActivity::class.java)
        }

        return adapter

    }


    /**
     * The subscription goes into compositeDisposable, which the base class holds. Events are moved
     * to the main thread before the list is reloaded.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Reload the list whenever the planner content changes
        PlannerManager
                .observePlanner()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    if (state == PlannerState.CHANGED) {
                        // Only CHANGED triggers a reload; any other state is ignored.
                        viewModel.loadItems(itemSqlBuilder)
                    }
                }
                .addTo(compositeDisposable)
    }

    override fun onDeleteClicked(position: Int) {
        // The id is read before the row is removed. Once the row is gone, the same position points
        // to the next item.
        // A row already on its way out has no position any more.
        if (position == RecyclerView.NO_POSITION) return
        // For example, with rows [A, B, C] and a tap on B at position 1, B's id is removed from
        // the planner, then row 1 is dropped and C moves to position 1.
        PlannerManager.removeFromPlanner(adapter.items[position].id, PlannerType.REGULAR_TREESPOT)
        removeAtPosition(position)
    }
}
