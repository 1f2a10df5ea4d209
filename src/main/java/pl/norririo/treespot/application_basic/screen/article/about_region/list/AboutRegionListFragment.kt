/*
 * Lists article items whose main category is the about-region category, ordered by weight and then
 * by name. Tapping a row opens AboutRegionDetailActivity with that item's id. The ViewModel is
 * taken from the host activity's scope, so the fragment and AboutRegionListActivity work on one
 * instance. Location observation is turned off for this list.
 */
package pl.norririo.treespot.application_basic.screen.article.about_region.list

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption.EQ
import pl.norririo.library.sqlbuilder.sorter.SortOption.ASC
import pl.norririo.library.sqlbuilder.sorter.SortOption.DESC
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.article.ArticleListViewModel
import pl.norririo.treespot.application_basic.screen.article.ArticleViewHolder
import pl.norririo.treespot.application_basic.screen.article.about_region.AboutRegionDetailActivity
import pl.norririo.treespot.application_core.AppConstants

class AboutRegionListFragment : AbstractItemListFragment<SimpleItem>() {
    override val observeLocation: Boolean
        get() = false

    override val layoutManager: RecyclerView.LayoutManager by lazy { LinearLayoutManager(context) }

    override val adapter: MultiViewRecyclerAdapter<SimpleItem> by lazy { createListAdapter() }

    override val viewModel: AbstractItemListViewModel<SimpleItem> by lazy {
        // activity!! throws if the fragment is not attached, so the first access to this property
        // must happen while it is attached.
        ViewModelProviders.of(activity!!).get(ArticleListViewModel::class.java)
    }

    //layout
    val rowId = R.layout.row_about_region
    override val layoutId: Int = R.layout.fragment_list

    /**
     * The query selects the simple fields, date added and weight. It keeps only rows where the
     * main category equals AppConstants.ABOUT_REGION and the type is ARTICLE, then sorts by weight
     * descending and by name ascending, in that call order. For example, weight 7 comes before
     * weight 5, and among two items of weight 5, "A" comes before "B".
     */
    override var itemSqlBuilder = ItemSqlBuilder()
            .withSimple()
            .withDateAdd()
            .withWeight()
            .filterByMainCategoryId { EQ(it, AppConstants.ABOUT_REGION)}
            .filterByType { EQ(it, ItemType.ARTICLE)}//TYLKO ARTYKUŁY
            .sortByWeight { DESC(it) }
            .sortByName { ASC(it)  }

    override val possibleComparators: List<CollectionComparator<SimpleItem>>
        get() = SimpleItem.comparators

    override val listView: RecyclerView
        get() = view!!.findViewById(R.id.list)

    private fun createListAdapter(): MultiViewRecyclerAdapter<SimpleItem> {
        // The row is inflated against the parent so it gets the right layout params, but
        // attachToRoot is false because the RecyclerView attaches it itself.
        val viewHolderManager = BaseViewHolderManager { ArticleViewHolder(layoutInflater.inflate(rowId, it, false)) }
        val adapter = ItemAutoNotifyAdapter(viewHolderManager)

        // Only the clicked entity is used; its id is passed to the detail screen.
        adapter.setOnViewClicked { _, _, entity ->
            context.startWithItemId(entity.id, AboutRegionDetailActivity::class.java)
        }
        return adapter
    }

    override fun copyWithNewDistance(entity: SimpleItem, newDistance: String, newNumberDistance: Long): SimpleItem {
        // The copy call returns a new item in which only the two distance fields change, leaving
        // the given entity untouched.
        return entity.copy(distance = newDistance, numberDistance = newNumberDistance)
    }
}
