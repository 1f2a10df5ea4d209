/*
 * Shows a vertical list of places that have panorama multimedia and opens the detail activity when
 * a row is clicked. The rows come from the query in itemSqlBuilder through a ViewModel shared with
 * the host activity. Each row is a PlaceViewHolder inside an auto-notifying adapter. Subclasses
 * can override createListAdapter to change the rows.
 */
package pl.norririo.treespot.application_basic.screen.place.placeList

import android.location.Location
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel

open class BasePlaceListFragment : AbstractItemListFragment<SimpleItem>() {

    override val layoutManager: RecyclerView.LayoutManager by lazy { LinearLayoutManager(context) }
    override val viewModel: AbstractItemListViewModel<SimpleItem> by lazy {
        // The ViewModel is scoped to the activity, so fragments there share one instance;
        // activity!! throws if this is read before the fragment is attached.
        ViewModelProviders.of(activity!!).get(ItemListViewModel::class.java)
    }
    private val rowId = R.layout.row_place_recommended

    /**
     * Keeps only items that have a PANORAMA multimedia entry and whose type equals PLACE.
     */
    override var itemSqlBuilder: ItemSqlBuilder = ItemSqlBuilder()
            .withSimple()
            .withCity()
            .withHasMultimediaType(MultimediaType.PANORAMA)
            .filterByType { FilterOption.EQ(it, ItemType.PLACE) }

    override val possibleComparators: List<CollectionComparator<SimpleItem>> get() = SimpleItem.comparators
    /**
     * view!! throws if this is read before a view exists or after it is destroyed.
     */
    override val listView: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.list)
    override val adapter: MultiViewRecyclerAdapter<SimpleItem> by lazy { createListAdapter() }

    override val layoutId = R.layout.fragment_list

    protected open fun createListAdapter(): MultiViewRecyclerAdapter<SimpleItem> {
        return BaseViewHolderManager { parent ->
            val rowView = layoutInflater.inflate(rowId, parent, false)
            PlaceViewHolder(rowView)
        }.let { adapter ->
            ItemAutoNotifyAdapter<SimpleItem>(adapter).apply {
                // Only the clicked entity's id is passed on, and view and position are ignored.
                setOnViewClicked { view, position, entity ->
                    context.startWithItemId(entity.id, ItemDetailActivity::class.java)
                }
            }
        }
    }

    private var firstTime = true
    override fun onItemsAndLocationLoaded(items: List<SimpleItem>, location: Location) {
        super.onItemsAndLocationLoaded(items, location)
        // Only the first delivery for this fragment instance sets SCROLL_TO_TOP, and it runs after
        // super so it overrides any tag that call set.
        if (firstTime) {
            currentListTag = ScreenModelTag.SCROLL_TO_TOP
            firstTime = false
        }
    }

    /**
     * copy keeps every other field and replaces the display string and the numeric distance
     * together, so the two stay paired.
     */
    override fun copyWithNewDistance(entity: SimpleItem, newDistance: String, newNumberDistance: Long): SimpleItem {
        return entity.copy(distance = newDistance, numberDistance = newNumberDistance)
    }
}
